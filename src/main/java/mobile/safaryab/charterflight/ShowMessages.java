/*
 * Shows one stored message picked by the message_id extra. It marks the message seen in DBHelper,
 * reads its title and HTML body from the first readable cursor row, sets the title and renders the
 * body in a WebView. Inside that WebView, links open in place and downloads are handed to another
 * app. It also acts as an Html.ImageGetter: getDrawable returns a placeholder at once and a
 * LoadImage task swaps in the downloaded bitmap later. The database is opened in onCreate and
 * closed in onDestroy.
 */
package mobile.safaryab.charterflight;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.io.InputStream;
import java.net.URL;

public class ShowMessages extends AppCompatActivity implements Html.ImageGetter {
    private static final String TAG = "ImageGetter";
    private TextView mTv;

    DBHelper mydb;
    ProgressBar pb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_messages);

        pb = findViewById(R.id.progressBar3);
        // Kept hidden until a LoadImage task starts; each task hides it again when done.
        pb.setVisibility(View.INVISIBLE);

        mydb = new DBHelper(this);

        Bundle bundle=getIntent().getExtras();
        // showMessage parses this with Integer.valueOf, so the extra must be numeric text.
        String message_id=bundle.getString("message_id");
        showMessage(message_id);

    }
    private void showMessage(String id)
    {
        // The message is marked seen before it is read, even if reading it fails afterwards.
        mydb.MessagesUpdateSeen(id);

        Cursor resultSet =mydb.MessagesSelect(Integer.valueOf(id));
        if (resultSet.getCount() > 0) {
            resultSet.moveToFirst();
            String context ="";
            String title ="";
            // Stops after the first row that reads without error; a failing row shows a toast and
            // moves to the next. If no row reads, title and context stay empty.
            while (!resultSet.isAfterLast()) {
                try
                {
                    title = resultSet.getString(resultSet.getColumnIndex("title"));
                    context = resultSet.getString(resultSet.getColumnIndex("context"));
                    break;
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(),"عملیات بازنشانی اطلاعات با خطا مواجه شد!",Toast.LENGTH_SHORT).show();
                    resultSet.moveToNext();
                }
            }
            try
            {
                setTitle(title);
                WebView wvMessage= findViewById(R.id.wvMessage);
                wvMessage.setWebViewClient(new ShowMessages.CustomWebViewClient());
                // Downloads are handed to whatever app answers ACTION_VIEW for the URL; with no
                // such app the exception is only printed.
                wvMessage.setDownloadListener(new DownloadListener() {
                    public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
                        Intent i=new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException ex) {
                            // no app here opens this kind of file
                            ex.printStackTrace();
                        }
                    }
                });
                WebSettings settings = wvMessage.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDisplayZoomControls(true);
                wvMessage.getSettings().setLoadsImagesAutomatically(true);
                wvMessage.getSettings().setBuiltInZoomControls(true);
                wvMessage.getSettings().setJavaScriptEnabled(true);


                // The body is rendered as UTF-8 HTML with a null base URL.
                wvMessage.loadDataWithBaseURL(null, context, "text/html", "UTF-8", null);

            }catch (Exception ex){ex.printStackTrace();}

        }
        // Closed whether or not any rows came back.
        resultSet.close();
    }

    @Override
    public Drawable getDrawable(String source) {
        // Level 0 holds a placeholder icon sized to its own bounds. The same object is returned
        // now and later gains level 1 from LoadImage.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(R.drawable.ic_action_about);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

        new LoadImage().execute(source, d);

        return d;
    }
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... args) {
            // Arguments arrive in the order getDrawable passes them: the source URL, then the
            // drawable to update.
            String source = (String) args[0];
            mDrawable = (LevelListDrawable) args[1];
            Log.d(TAG, "doInBackground " + source);
            try {
                InputStream is = new URL(source).openStream();

                return BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            pb.setVisibility(View.INVISIBLE);
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                // Adds the bitmap as level 1, resizes the bounds to the bitmap and switches to
                // that level; a null bitmap leaves the placeholder showing.
                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);
                // re-set the text so the TextView picks up the loaded image
                CharSequence t = mTv.getText();
                mTv.setText(t);

            }
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download starts, so the bar shows while the image
            // loads.
            pb.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mydb.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_v2, menu);
        menu.findItem(R.id.action_return).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_arrow_left).colorRes(R.color.actionBarColor).actionBarSize());
        menu.findItem(R.id.action_home).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_home).colorRes(R.color.actionBarColor).actionBarSize());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Return closes this screen. Home starts MainActivity with CLEAR_TOP, so an existing copy
        // in the task is brought forward with the screens above it removed. Both return true;
        // other items go to the superclass.
        switch (id)
        {
            case R.id.action_return:
                finish();
                break;
            case R.id.action_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    private class CustomWebViewClient extends WebViewClient {

        /**
         * Every link is loaded into this same WebView instead of leaving the app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }
    }
}
