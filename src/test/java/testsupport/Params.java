package testsupport;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** An app's params object: the SDK's params interfaces are implemented by the app that calls it. */
public final class Params {
    private Params() {}

    /** A params object of the given interface answering its getters from name/value pairs, with the app as Context. */
    @SuppressWarnings("unchecked")
    public static <T> T of(Class<T> type, Object... nameValue) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < nameValue.length; i += 2) values.put((String) nameValue[i], nameValue[i + 1]);
        values.put("getContext", RuntimeEnvironment.getApplication());
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) ->
                m.getDeclaringClass() == Object.class ? m.invoke(values, a) : values.get(m.getName()));
    }
}
