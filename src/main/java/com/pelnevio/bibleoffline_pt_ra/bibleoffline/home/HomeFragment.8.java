package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AlmeidaVerseLoader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.DefaultVerseLoader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NvIesVerseReader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NvIptVerseReader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HomeFragment extends Fragment {

	private View.OnClickListener noteClickListener;
	Cursor cursor;
	com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper adapter;
	private Context appContext;

	com.pelnevio.bibleoffline_pt_ra.android.data.db.ApostolicaDatabaseHelper bibleIndex;

	Integer currentVerse;
	Integer nightMode;
	Integer bookIndex;
	ShareDialog shareDialog;
	Integer bookChapterCount;

	Integer chapterCount2;

	private SharedPreferences prefs;

	String version;

	ProgressBar progressBar;

	String audioUrl;
	String selectedText;
	String titleText;
	ArrayList<String> commentary;
	Integer chapter;
	TextView[] verseViews;
	TextView[] copyrightViews;
	String[] annotatedTexts;
	TextView[] noteViews;
	String[] boldNoteTexts;
	Integer[] htmlFlags;
	String[] commentaries;
	TextView[] commentViews;
	LinearLayout contentLayout;
	Integer verse;
	String bookCode;

	Button subscribeButton;

	int[] selectedVerses;

	class DownloadBibleTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		private boolean cancelled = false;
		private int progress = 0;

		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressDialog.setMessage(getString(R.string.download));
			progress = 0;
			if (progressDialog != null) {
				progressDialog.show();
			}

			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					});

		}

		@Override
		protected String doInBackground(String... sUrl) {
			try {
				URL url = new URL(sUrl[0]);

				// Create a URLConnection object for the URL
				URLConnection uConnection = url.openConnection();

				uConnection.connect();

				int length = uConnection.getContentLength();

				// Responses shorter than 1000 bytes are not saved
				if (length < 1000){
					cancelled=true;
					return null;
					}

				InputStream input = new BufferedInputStream(url.openStream());

				new File(getActivity().getExternalFilesDir(null).getPath()+"/"+getActivity().getPackageName()+"/"+version+"").mkdirs();      
				OutputStream output = new FileOutputStream(getActivity().getExternalFilesDir(null).getPath()+"/"+getActivity().getPackageName()+"/"+version+""+bookCode+"_"+chapter+"");

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress(""+(int) ((total * 100) / length));
					output.write(data, 0, count);
				}

				output.flush();

				output.close();

				input.close();
			}

			catch (Exception ignoredException) {
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			try {
				progressDialog.setProgress(Integer.parseInt(progress[0]));
			} catch (Exception ignoredException) {

			}

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				progressDialog.dismiss();
			} catch (Exception ignoredException) {
			}
			playAudioFile();
		}

		@Override
		protected void onCancelled(String result) {
			try {
				progressDialog.dismiss();
			} catch (Exception ignoredException) {
			}
		}
	}

	class LoadBibleTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			Log.v("MyActivity", "CarregaBanco onPreExecute");

		}

		@Override
		protected String doInBackground(Void... params) {

			Log.v("MyActivity", "CarregaBanco doInBackground");

			try {
				{

					Log.v("MyActivity", "onCreateView 1 Antes DB");
					bibleIndex = new com.pelnevio.bibleoffline_pt_ra.android.data.db.ApostolicaDatabaseHelper(
							appContext);

					try {
						bibleIndex.ensureDatabase();
					} catch (IOException fud) {

					}

					try {
						bibleIndex.openDatabase();
					} catch (SQLException sqle) {

					}

					version = prefs.getString("versaob",
							getString(R.string.versaob));
					Log.v("MyActivity", "lingua: " + version + "");
					try {

						SQLiteDatabase bibleDb;
						bibleDb = bibleIndex.getWritableDatabase();
						cursor = bibleDb.query("bible", new String[] { "livro",
								"capitulo", "versiculo", "texto" },
								"livro = ? and capitulo = ?",
								new String[] { String.valueOf(bookCode),
										String.valueOf(chapter) }, null, null, null);
						Cursor cursor1 = bibleDb.query("bible", new String[] {
								"livro", "capitulo", "versiculo", "texto" },
								"livro = ? group by capitulo",
								new String[] { String.valueOf(ResourceHelper
										.getBookCode(bookIndex - 1)) }, null,
								null, null);
						bookChapterCount = cursor1.getCount();

						Cursor cursor2 = bibleDb.query("bible", new String[] {
								"livro", "capitulo", "versiculo", "texto" },
								"livro = ? group by capitulo",
								new String[] { String.valueOf(bookCode) }, null,
								null, null);

						chapterCount2 = cursor2.getCount();
						cursor1.close();
						cursor2.close();
					} catch (SQLException sqle) {
						try {
							bibleIndex.reloadDatabase();
						} catch (IOException fud) {
						}
					}
					if (verse < 1 || verse > cursor.getCount())
						verse = 1;

					verseViews = new TextView[cursor.getCount()];
					noteViews = new TextView[cursor.getCount()];
					copyrightViews = new TextView[cursor.getCount()];
					commentViews = new TextView[cursor.getCount()];
					annotatedTexts = new String[cursor.getCount()];
					boldNoteTexts = new String[cursor.getCount()];
					htmlFlags = new Integer[cursor.getCount()];
					commentaries = new String[cursor.getCount()];
					selectedVerses = new int[cursor.getCount()];

					if (version.contentEquals("portuguese")
							|| version.contentEquals("")
							|| version.contentEquals("ptrecebida")
							|| version.contentEquals("ptantiga")
							|| version.contains("sqlite")
							|| version.contains("apostolica"))
						commentary = AlmeidaVerseLoader.load(appContext, bookCode+"@"+chapter+"@");

					if (version.contentEquals(""))
						commentary = DefaultVerseLoader.load(appContext, bookCode+chapter+"");

					if (version.contentEquals("nvipt"))
						commentary = NvIptVerseReader.load(appContext, bookCode+"@"+chapter+"@");
					
					if (version.contentEquals("nvies"))
						commentary = NvIesVerseReader.load(appContext, bookCode+"@"+chapter+"@");

				}

			} catch (Exception ignoredException) {
			}

			return "Done!";
		}
	}

    class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            // Read all the text returned by the server
            try {
                StringBuilder sb = new StringBuilder();

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(sUrl[0]);

                HttpResponse response = httpclient.execute(httpget);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    sb.append(out.toString());
                } else {
                    // Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
                return sb.toString();
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

	class ShareVerseTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog shareProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			shareProgressDialog = new ProgressDialog(getActivity());
			shareProgressDialog
					.setMessage(getString(R.string.share_dialog));
			shareProgressDialog.setIndeterminate(false);
			shareProgressDialog.setCancelable(false);
			shareProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... arg0) {
			int id;
			id = currentVerse+1;
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(
							Uri.parse("http://share.example/app/"+version+
									"/"+bookCode+"/" + chapter + "/"+id+""))
									.setQuote(arg0[0])
									.build();

			shareDialog.show(content);

			return "Done!";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			shareProgressDialog.dismiss();
		}
	}

}
