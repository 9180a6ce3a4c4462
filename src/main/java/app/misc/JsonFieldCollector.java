/*
 * Walks an object graph by reflection and fills a map with the objects that hold a plain-typed,
 * non-null field that is public or marked @JSONField. Each object is keyed by a "$"-joined path of
 * class names and list indexes. collectFields and collectListFields call each other recursively.
 * Field types named "com." are entered as nested objects, "java.util.List<com." fields are walked
 * element by element, and other types mark the owning object for the map.
 */
package app.misc;

import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JsonFieldCollector {
    public static boolean collectFields(HashMap<String, Object> fieldHashMap, Class<?> clazz, Object entity, String parentClassName) {

        // A list given as the entity is handed to collectListFields, with parentClassName as its
        // key prefix.
        if (entity instanceof List || entity instanceof ArrayList) {
            collectListFields(fieldHashMap, parentClassName, (List<?>) entity);
            return true;
        }

        // 获取实体类的所有字段，包括私有字段
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            try {
                // The equality test passes only when public is the field's sole modifier, so a
                // public static or public final field is included only through @JSONField.
                if (field.getModifiers() == Modifier.PUBLIC || field.getAnnotation(JSONField.class) != null) {
                    // 设置字段可访问（私有字段）
                    field.setAccessible(true);
                    // 获取字段的值
                    Object fieldValue = field.get(entity);

                    if (fieldValue == null) {
                        continue;
                    }

                    String type = field.getGenericType().toString();
                    System.out.println("type:" + type);

                    // getGenericType().toString() gives strings such as "class com.a.Child". For a
                    // Root holding such a Child, the Child's entries are keyed "Root$Child".
                    if (type.startsWith("class com.") || type.startsWith("interface com.")) {
                        // 嵌套对象
                        String newParent = parentClassName + clazz.getSimpleName() + "$";
                        collectFields(fieldHashMap, fieldValue.getClass(), fieldValue, newParent);

                    } else if (type.startsWith("java.util.List<com.")) {
                        // 列表类型
                        collectListFields(fieldHashMap, parentClassName + clazz.getSimpleName(), (List<?>) fieldValue);

                    } else {
                        // The map stores the owning entity itself, not the field value, under the
                        // path plus this class's simple name.
                        String key = parentClassName + clazz.getSimpleName();
                        if (!fieldHashMap.containsKey(entity)) {
                            fieldHashMap.put(key, entity);
                        }
                    }
                }

            } catch (IllegalAccessException e) {
                // An access failure in this object's own fields returns false. Results from nested
                // calls are not checked.
                e.printStackTrace();
                return false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public static void collectListFields(HashMap<String, Object> fieldHashMap, String parentClassName, List<?> list) {
        if (list == null) return;
        if (list.isEmpty()) return;

        int idx = 0;
        for (Object obj : list) {
            String newParent = parentClassName + "$" + idx + "$";
            // Every element must be non-null, because its runtime class sets the reflection
            // target.
            collectFields(fieldHashMap, obj.getClass(), obj, newParent);
            idx++;
        }
    }
}
