package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** Stand-in for SuperNova-Emoji's EmojiconEditText: a plain EditText that keeps emoji as typed. */
public class EmojiconEditText extends AppCompatEditText {
    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
