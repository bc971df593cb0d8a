/*
 * Validates objects against their Bean Validation constraints with one validator, built once when
 * the class loads and reused for every call.
 */
package cc.melvilor.octopus.utils;

import cn.hutool.core.collection.CollUtil;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;

/**
 * Bean Validation 校验器
 */
public class ValidatorHolder {

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * 按指定分组校验对象，不合法时抛出带有全部违规信息的异常
     *
     * @param object 校验对象
     * @param groups 校验分组
     */
    public static void validateAndThrow(Object object, Class<?>... groups) {
        // Passing no groups validates the Default group, as the Bean Validation API defines.
        Set<ConstraintViolation<Object>> violations = VALIDATOR.validate(object, groups);
        if (CollUtil.isNotEmpty(violations)) {
            throw new ConstraintViolationException(violations);
        }
    }
}
