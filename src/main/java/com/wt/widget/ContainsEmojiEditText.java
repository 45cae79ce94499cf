package com.wt.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不接受表情符号输入的 EditText
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				boolean removed = false;
				for (int i = start; i < end;) {
					int cp = Character.codePointAt(source, i);
					int n = Character.charCount(cp);
					if (isEmoji(cp)) {
						removed = true;
					} else {
						sb.append(source, i, i + n);
					}
					i += n;
				}
				return removed ? sb : null;
			}
		};
		setFilters(filters);
	}

	/** 表情：符号类字符、变体选择符、零宽连接符、组合键帽 */
	private static boolean isEmoji(int cp) {
		return Character.getType(cp) == Character.OTHER_SYMBOL || cp == 0xFE0F || cp == 0x200D || cp == 0x20E3
				|| (cp >= 0x1F000 && !Character.isLetterOrDigit(cp));
	}
}
