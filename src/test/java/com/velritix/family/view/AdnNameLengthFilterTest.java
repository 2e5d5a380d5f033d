package com.velritix.family.view;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdnNameLengthFilterTest {

    private EditText field(int max) {
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        e.setFilters(new InputFilter[]{new AdnNameLengthFilter(max)});
        return e;
    }

    @Test
    public void latinCountsOnceAndIsCutAtTheLimit() {
        EditText e = field(10);
        e.setText("abcdefghijkl");
        assertEquals("abcdefghij", e.getText().toString());
    }

    @Test
    public void cjkCountsTwice() {
        EditText e = field(10);
        e.setText("\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03");
        assertEquals("\u4e00\u4e8c\u4e09\u56db\u4e94", e.getText().toString());
        e.append("a");
        assertEquals("\u4e00\u4e8c\u4e09\u56db\u4e94", e.getText().toString());
    }
}
