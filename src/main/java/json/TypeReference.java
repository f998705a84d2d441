package json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures the generic argument of an anonymous or named subclass, so a full type such as
 * List<LineEntity> can be handed to Gson.
 */
public abstract class TypeReference<T> {

    public final Type type;

    protected TypeReference() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
