/*
 * Turns a named parameter and its schema into an OpenAPI Parameter placed in a given location. The
 * setters throw NullPointerException when either field is given null.
 */
package cc.melvilor.octopus.model;

import cc.melvilor.octopus.openapi.model.Parameter;
import cc.melvilor.octopus.openapi.model.ParameterIn;
import cc.melvilor.octopus.openapi.model.Schema;
import cc.melvilor.octopus.utils.ComponentsMapper;
import cc.melvilor.octopus.utils.Holder;

import org.jetbrains.annotations.NotNull;

/**
 * params 参数
 */
public class ParamsParameterInfo {

    /**
     * 参数名
     */
    @NotNull
    private String name;

    /**
     * 值 schema
     */
    @NotNull
    private Schema schema;

    /**
     * Needs the components mapper from Holder. The schema is resolved through the mapper only to
     * read its description, deprecation and nullability. The parameter keeps the original schema,
     * so a reference stays a reference. Required is the inverse of nullable, so a non-nullable
     * schema gives required true.
     */
    public Parameter toParameter(ParameterIn in) {
        ComponentsMapper componentsMapper = Holder.getComponentsMapper();
        Schema schema = componentsMapper.getReferenceValue(this.schema);
        Parameter parameter = new Parameter();
        parameter.setIn(in);
        parameter.setName(getName());
        parameter.setDescription(schema.getDescription());
        parameter.setDeprecated(schema.isDeprecated());
        parameter.setSchema(this.schema);
        parameter.setRequired(!schema.isNullable());
        return parameter;
    }

    public void setName(@NotNull String name) {
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        } else {
            this.name = name;
        }
    }

    public void setSchema(@NotNull Schema schema) {
        if (schema == null) {
            throw new NullPointerException("schema is marked non-null but is null");
        } else {
            this.schema = schema;
        }
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull Schema getSchema() {
        return schema;
    }
}
