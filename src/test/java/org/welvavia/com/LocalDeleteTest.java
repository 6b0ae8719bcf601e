/*
 * Checks deleting a local video from MainActivity's list: a long press enters delete mode, the
 * row's delete button opens a confirm dialog, cancel keeps the file, the database row and the list
 * item, and confirm removes all three. It reuses LocalVideoTest's helpers to reset singleton
 * state, write files to external storage and push the main looper. tearDown clears the static
 * request key set by openMain, so later tests send requests as normal.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.welvavia.com.LocalVideoTest.openEmpty;
import static org.welvavia.com.LocalVideoTest.refresh;
import static org.welvavia.com.LocalVideoTest.resetLocal;
import static org.welvavia.com.LocalVideoTest.texts;
import static org.welvavia.com.LocalVideoTest.videoList;
import static org.welvavia.com.LocalVideoTest.write;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.welvavia.com.dbase.LocalVideoDBOperator;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.model.LocalVideoInfo;

import stubserver.Media;

/**
 * 任务 4：长按进入删除模式，点删除按钮并确认后文件、数据库记录和列表项都去掉；取消则都保留
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDeleteTest {

    @After
    public void tearDown() {
        HttpRequestManager.requestKey = null;
    }

    @Test
    public void longPressDeleteConfirmRemovesCancelKeeps() throws Exception {
        resetLocal();
        MainActivity main = openEmpty().get();
        File a = write("Movies/a.mp4", Media.mp4(60000));
        File b = write("Movies/b.mp4", Media.mp4(60000));
        refresh(main, 2);
        ListView list = videoList(main);
        // The list order is not assumed: the first row's title plus ".mp4" names the file that row
        // shows, and second is the other file.
        File first = new File(a.getParent(), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText() + ".mp4");
        File second = first.equals(a) ? b : a;
        // Outside delete mode the row's delete button is not clickable.
        assertFalse(list.getChildAt(0).findViewById(R.id.btn_delete).isClickable());

        // 取消：都保留；删除模式下的一次点按只退出删除模式，不播放
        AlertDialog dialog = delete(list);
        assertEquals(main.getString(R.string.text_delete_confirm), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Six texts means two rows of title, duration and size each.
        assertEquals(6, texts(list).size());
        assertTrue(a.exists() && b.exists());
        assertEquals(2, new LocalVideoDBOperator(main).getLocalVideoInfoListByFrom("Movies").size());
        // In delete mode a tap only leaves the mode, so no activity is started; the texts call
        // after it lets the row redraw before its button is checked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        texts(list);
        assertFalse(list.getChildAt(0).findViewById(R.id.btn_delete).isClickable());

        // 确认：文件、数据库记录、列表项都去掉
        delete(list).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file shown in the first row is gone, while the other one stays on disk and in the
        // table.
        List<String> shown = texts(list);
        assertFalse(first.exists());
        assertTrue(second.exists());
        List<LocalVideoInfo> rows = new LocalVideoDBOperator(main).getLocalVideoInfoListByFrom("Movies");
        assertEquals(1, rows.size());
        assertEquals(second.getName(), rows.get(0).title + ".mp4");
        // The row left shows its title, 01:00 for the 60000 ms video, and 140B as its size.
        assertEquals(Arrays.asList(rows.get(0).title, "01:00", "140B"), shown);
    }

    /** 长按进入删除模式，点第一行的删除按钮，返回确认框 */
    private AlertDialog delete(ListView list) {
        // Calls the long-click listener directly, then idles through texts so the row redraws with
        // its delete button enabled before the click.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        texts(list);
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        texts(list);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
