package com.lanvelix.baizhuang.tuishou;

import com.lanvelix.baizhuang.Shop;

/** What the tuishou tests share: the pull-to-refresh wait, a fresh FileProvider, a stored product. */
final class Tuishou {
    private Tuishou() {
    }

    /**
     * Lets the pull-to-refresh animations that autoRefresh starts run to their onRefresh, then lets
     * the stand-in's answers arrive.
     */
    static void refresh() {
        Shop.pass(1000);
        Shop.settle();
        Shop.pass(1000);
    }

    /**
     * Forgets the roots FileProvider keeps in a static cache from the first test of the JVM, whose
     * storage folder Robolectric has since replaced with this test's own.
     */
    static void freshFileProvider() {
        try {
            // Reflection because sCache is private; if the support library renames the field, the
            // AssertionError fails the test at once.
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a product under proInfo/proData as ProDetail stores its /goodinfo/appdetail answer. */
    static void product() {
        // commit writes synchronously, so anything later in the same test already reads the stored
        // product.
        Shop.prefs("proInfo").edit().putString("proData", Shop.data("/goodinfo/appdetail").toString()).commit();
    }
}
