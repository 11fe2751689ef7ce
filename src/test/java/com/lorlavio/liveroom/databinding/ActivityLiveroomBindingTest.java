/*
 * Inflates the classroom layout through its generated binding under the classroom theme, then uses
 * reflection to assert that every public instance field of the binding, and of each nested include
 * binding, is non-null. The recursive helper returns how many fields it checked. The test also
 * checks that the scale-sized views carry ConstraintLayout layout params and that the whiteboard
 * video container starts empty.
 */
package com.lorlavio.liveroom.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lorlavio.liveroom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * activity_liveroom inflates through ActivityLiveroomBinding with every view the screen binds.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLiveroomBindingTest {

    @Test
    public void inflatesWithEveryBoundView() throws IllegalAccessException {
        // Wrapping the application in the classroom theme lets theme attributes referenced from
        // the layout resolve during inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_PPLiveRoom_Classroom);
        ActivityLiveroomBinding binding = ActivityLiveroomBinding.inflate(LayoutInflater.from(context));

        // The threshold guards against a vacuous pass: if reflection found no fields, every
        // assertion in the walk would be skipped and only this check would fail.
        int fields = assertAllFieldsSet(binding);
        assertTrue("fields checked: " + fields, fields > 100);
        assertSame(binding.getRoot(), binding.rootView);

        // setCourseSizeByScale casts these views' layout params to ConstraintLayout's.
        View[] sizedByScale = {binding.courseware, binding.tkView, binding.zegoView, binding.zegoDocsView,
                binding.mediaView, binding.cwImageView, binding.courseDrawView, binding.layoutLoading,
                binding.whiteBoardVideo, binding.timerContainer};
        for (View view : sizedByScale) {
            assertTrue(view.getClass().getSimpleName(),
                    view.getLayoutParams() instanceof ConstraintLayout.LayoutParams);
        }
        // The presenter counts the whiteboard's children as the videos on stage.
        assertEquals(0, binding.whiteBoardVideo.getChildCount());
    }

    /**
     * Every public field of the binding and of its include bindings is set; returns how many.
     */
    private static int assertAllFieldsSet(ViewBinding binding) throws IllegalAccessException {
        int count = 0;
        // getFields lists public fields only, inherited ones included, so non-public members of
        // the binding are never checked.
        for (Field field : binding.getClass().getFields()) {
            // Static fields belong to the class rather than to this inflated instance, so they are
            // neither read nor counted.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = field.get(binding);
            assertNotNull(binding.getClass().getSimpleName() + "." + field.getName(), value);
            count++;
            // An include binding counts once as a field and then adds its own fields; a binding
            // with three views and one include of two views yields 3 + 1 + 2 = 6.
            if (value instanceof ViewBinding) {
                count += assertAllFieldsSet((ViewBinding) value);
            }
        }
        return count;
    }
}
