/*
 * A dialog with a title, a content text whose given phrases are tappable links, and two buttons
 * whose labels and actions the caller sets.
 */
package jalsarel.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Builds its whole layout in code: a vertical column of title, content and a row of two
 * equal-width buttons. setClickableSpans reads the text already in the content view, so it must
 * come after setContent; a later setContent puts plain text back and the links are gone. The
 * buttons run only the listeners the caller gives them, so closing the dialog is left to those
 * listeners.
 */
public class CustomDialog extends Dialog {

    private final TextView mTitleTv;
    private final TextView mContentTv;
    private final Button mBtn;
    private final Button mBtn2;

    public CustomDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels, so a screen of density 2.0 gets 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        mTitleTv = new TextView(context);
        mTitleTv.setTextSize(18);
        mContentTv = new TextView(context);
        // Without a link movement method, taps on the ClickableSpans set later would not reach
        // their onClick.
        mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout buttons = new LinearLayout(context);
        mBtn = new Button(context);
        mBtn2 = new Button(context);
        // Width 0 with weight 1 splits the row evenly between the two buttons; the second gets its
        // own copy of these params.
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(mBtn, weight);
        buttons.addView(mBtn2, new LinearLayout.LayoutParams(weight));
        root.addView(mTitleTv);
        root.addView(mContentTv);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setContent(String content) {
        mContentTv.setText(content);
    }

    /**
     * Makes every occurrence of each key in the content a link running its span.
     */
    public void setClickableSpans(Map<String, ClickableSpan> spans) {
        String content = mContentTv.getText().toString();
        SpannableString text = new SpannableString(content);
        for (Map.Entry<String, ClickableSpan> entry : spans.entrySet()) {
            // Searching again from start + 1 also finds overlapping matches: the key "aa" in "aaa"
            // is linked at 0 and at 1.
            for (int start = content.indexOf(entry.getKey()); start >= 0;
                 start = content.indexOf(entry.getKey(), start + 1)) {
                // Each occurrence gets a fresh wrapper, because setting one span object twice on a
                // Spannable moves it and keeps only the last range.
                text.setSpan(wrap(entry.getValue()), start, start + entry.getKey().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mContentTv.setText(text);
    }

    /**
     * Passes on only onClick, so the link is drawn with ClickableSpan's default underline and link
     * colour, not with any styling of the given span.
     */
    private static ClickableSpan wrap(final ClickableSpan span) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                span.onClick(widget);
            }
        };
    }

    public void setBtnClickListener(String text, View.OnClickListener listener) {
        mBtn.setText(text);
        mBtn.setOnClickListener(listener);
    }

    public void setBtn2ClickListener(String text, View.OnClickListener listener) {
        mBtn2.setText(text);
        mBtn2.setOnClickListener(listener);
    }
}
