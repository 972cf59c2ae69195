package biz.teltaren.librivox;

import android.support.v7.app.AppCompatActivity;

/**
 * PLACEHOLDER so the book screen compiles: the screen itself is another issue's to write.
 */
public class BookmarkActivity extends AppCompatActivity {
}
