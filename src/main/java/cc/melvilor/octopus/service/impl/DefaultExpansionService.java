/*
 * Decides whether a parameter, field or other annotated element may be null by checking annotation
 * names: a not-null style annotation means no, otherwise the required flag of a Spring MVC
 * parameter annotation decides.
 */
package cc.melvilor.octopus.service.impl;

import cc.melvilor.octopus.service.ExpansionService;
import cc.melvilor.octopus.service.OctopusLogging;
import cc.melvilor.octopus.utils.OctopusUtils;

import java.lang.reflect.AnnotatedElement;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DefaultExpansionService implements ExpansionService {

	protected static final OctopusLogging log = OctopusLogging.getInstance();

	private final Set<String> nullConditionAnnSet = new HashSet<>() {
		{
			add("org.jetbrains.annotations.NotNull");
			add("jakarta.validation.constraints.NotNull");
			add("jakarta.validation.constraints.NotEmpty");
			add("jakarta.validation.constraints.NotBlank");
			add("javax.validation.constraints.NotBlank");
			add("javax.validation.constraints.NotNull");
			add("javax.validation.constraints.NotEmpty");
		}
	};
	private final Set<String> springMvcParamAnnSet = new HashSet<>() {
		{
			add("org.springframework.web.bind.annotation.PathVariable");
			add("org.springframework.web.bind.annotation.RequestParam");
			add("org.springframework.web.bind.annotation.RequestPart");
		}
	};

	@Override
	public boolean parameterHasNull(AnnotatedElement annotatedElement) throws Exception {
		// Any one of the listed not-null annotations settles the answer before Spring MVC
		// annotations are read.
		boolean hasNull = OctopusUtils.isAnnotationPresent(annotatedElement, nullConditionAnnSet);
		if (hasNull) {
			return false;
		}

		Boolean required = OctopusUtils.getAnnotationAttributesValue(annotatedElement, springMvcParamAnnSet,
			attributes -> attributes.getBoolean("required"));

		// A null result or required set to false means null is allowed; e.g.
		// @RequestParam(required = true) without a not-null annotation gives false.
		return Objects.isNull(required) || !required;
	}
}
