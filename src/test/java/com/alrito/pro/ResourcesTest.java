/*
 * Checks under Robolectric that resources link as the app expects: a string id pinned as a
 * literal, app_name shared by both R classes, and five raw string tables, each with a Premium
 * entry.
 */
package com.alrito.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

/** The linked resources reach Robolectric: names, the ids the code uses as numbers, and the string tables. */
@RunWith(AppTestRunner.class)
public class ResourcesTest {

    @Test
    public void pinnedIdsAndStringTablesResolve() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Code that uses this literal would read another string if Premium's id moved.
        assertEquals(0x7f110059, R.string.Premium);
        assertEquals(context.getString(R.string.Premium), context.getString(0x7f110059));
        assertEquals(R.string.app_name, com.v2ray.ang.R.string.app_name);
        for (int raw : new int[] {R.raw.strings_en, R.raw.strings_ar, R.raw.strings_fa, R.raw.strings_ru, R.raw.strings_zh}) {
            try (InputStream in = context.getResources().openRawResource(raw)) {
                // The \\A delimiter matches only at input start, so next() returns the whole table
                // as one token.
                String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                assertTrue(text.contains("<string name=\"Premium\">"));
            }
        }
    }
}
