/*
 * Hosts a search screen whose single container R.id.fragment shows either the history fragment or
 * the result fragment, swapped by replace transactions. A search starts from the search button or
 * from doSearch called with a history key. The text is cleaned, added to the history fragment and
 * handed to the result fragment, which is created once and reused. Back, from the on-screen button
 * or the hardware key, first returns from results to history and closes the activity only when
 * history is already showing.
 */
package org.welvavia.com;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.welvavia.com.fragment.SearchHistoryFragment;
import org.welvavia.com.fragment.SearchResultFragment;
import org.welvavia.com.image.ImageFetcher;
import org.welvavia.com.image.Utils;
import org.welvavia.com.stat.BaiduStatisController;
import org.welvavia.com.utils.StringUtils;

/**
 * 搜索Activity
 */
public class SearchActivity extends BaseFragmentActivity {

    /**
     * Search input; doSearch both reads it and writes a history key back into it.
     */
    private EditText mSearckKey;
    private TextView mBtnBack;
    private ImageFetcher mImageFetcher;
    /**
     * Created in init and reused on every switch back from results; doSearch calls addKey on it,
     * so init must run before any search.
     */
    private SearchHistoryFragment mKeyHistoryFragment;
    /**
     * Built lazily by showResult with the shared image fetcher, then kept so later searches reuse
     * one instance.
     */
    private SearchResultFragment mResultFragment;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Set before init so the fetcher exists by the time showResult builds the result fragment.
        mImageFetcher = Utils.getImageFetcher(this);
        init();
    }

    private void init() {
        mBtnBack = (TextView) findViewById(R.id.btn_back);
        mBtnBack.setText(R.string.text_search);
        mSearckKey = (EditText) findViewById(R.id.search_input);
        if (mKeyHistoryFragment == null) {
            mKeyHistoryFragment = new SearchHistoryFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, mKeyHistoryFragment)
                .commit();
    }

    /**
     * Each branch reports a statistics event labelled with the clicked view's tag, cast to String,
     * before acting.
     */
    public void clickListener(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// 返回
                // The fragment in the container decides what Back does: history means leave the
                // screen, results means go back to history.
                if (getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SearchHistoryFragment) {
                    BaiduStatisController.onEvent(getBaseContext(), (String) v.getTag(), "搜索界面-返回");
                    finish();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment, mKeyHistoryFragment).commit();
                    BaiduStatisController.onEvent(getBaseContext(), (String) v.getTag(), "搜索结果界面-返回");
                }
                break;
            case R.id.btn_delete:// 删除
                BaiduStatisController.onEvent(getBaseContext(), (String) v.getTag(), "搜索页面-刪除");
                clearText();
                break;
            case R.id.btn_search:
                BaiduStatisController.onEvent(getBaseContext(), (String) v.getTag(), "搜索页面-搜索");
                // An empty argument makes doSearch read the typed text instead of a history key.
                doSearch("");
                break;
        }

    }

    private void clearText() {
        if (mSearckKey != null) {
            mSearckKey.setText("");
        }
    }

    /**
     * Replaces the container only when history is showing, so a new search while results are
     * visible keeps the same fragment and just passes it the new key.
     */
    private void showResult(String key) {
        if (mResultFragment == null) {
            mResultFragment = new SearchResultFragment(mImageFetcher);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SearchHistoryFragment) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, mResultFragment)
                    .commit();
        }
        mResultFragment.setData(key);
    }

    /**
     * A non-empty historyKey is copied into the input with the cursor placed at its end; otherwise
     * the typed text is used.
     */
    public void doSearch(String historyKey) {
        if (mSearckKey == null) {
            return;
        }
        String key = "";
        if (StringUtils.isEmpty(historyKey)) {
            key = mSearckKey.getText().toString();
        } else {
            key = historyKey;
            mSearckKey.setText(key);
            mSearckKey.setSelection(key.length());
        }

        // Empty input only shows the hint; nothing is recorded or searched.
        if (StringUtils.isEmpty(key)) {
            mSearckKey.setHint(R.string.text_search_hint);
            return;
        }
        // Removes every character listed in the class, ASCII and full-width punctuation among
        // them; for example "C++!" becomes "C". The stripped key is what both history and results
        // receive.
        key = key
                .replaceAll(
                        "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]",
                        "");
        // Hides the soft keyboard before the results appear.
        hidden();
        mKeyHistoryFragment.addKey(key);
        showResult(key);
    }

    private void hidden() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearckKey.getWindowToken(), 0);
    }

    /**
     * Mirrors the back button without the statistics event; returning true consumes the key, so
     * the default handling, which would finish the activity, is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SearchHistoryFragment) {
                    finish();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment, mKeyHistoryFragment).commit();
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
