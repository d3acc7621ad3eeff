/*
 * Null-safe emptiness check: null and zero-element collections both count as empty.
 */
package acore.tools;

import java.util.Collection;

/**
 * 集合工具
 */
public class CollectionsUtil {

    /**
     * 集合为null或没有元素
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
