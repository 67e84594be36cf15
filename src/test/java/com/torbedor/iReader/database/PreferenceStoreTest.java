/*
 * Checks that strings, ints, booleans and longs written through PreferenceStore can still be read
 * after a second init on the same context, so they come from storage and not only from memory; the
 * test also expects Analytics to read the same stored count.
 */
package com.torbedor.iReader.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void valuesAreReadBackAfterTheStoreStartsAgain() {
        // AppContext must be initialised first, because the store is initialised with
        // AppContext.getContext().
        AppContext.init(RuntimeEnvironment.getApplication());
        PreferenceStore store = PreferenceStore.getInstance();
        store.init(AppContext.getContext());
        store.put("name", "value");
        store.put("count", 3);
        store.put("flag", true);
        store.putLong("time", 123456789012L);
        store.putFloat("ratio", 0.5f);

        // A second init on the same context stands for a restart; every assertion below reads
        // values written before it.
        store.init(AppContext.getContext());
        assertEquals("value", store.getString("name", ""));
        assertEquals(3, store.getInt("count", 0));
        assertTrue(store.getBoolean("flag", false));
        assertEquals(123456789012L, store.getLong("time"));
        assertEquals(3, Analytics.getInstance().getInt("count", 0));
        // A key that was never written returns the caller's default unchanged.
        assertEquals("fallback", store.getString("missing", "fallback"));
    }
}
