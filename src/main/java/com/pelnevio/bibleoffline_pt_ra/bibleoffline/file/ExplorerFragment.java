/*
 * Lists the app's external files directory, and any folder reached from it, and imports a picked
 * SQLite file as the Bible text. Tapping a directory rebuilds the list through loadDirectory.
 * Tapping a file asks for confirmation and starts ImportTask. The task reads the file's Bible
 * table on a background thread, rewrites the app database's bible rows in one transaction, then
 * calls compressDatabase to store a gzip copy. The shared importFailed flag collects failures from
 * every step, and finishImport reads it to show an error or to record the new version in
 * preferences and switch to HomeFragment.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.file;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class ExplorerFragment extends ListFragment {

	/**
	 * Inflated in onCreateView and searched in onActivityCreated, so the lifecycle order puts it
	 * in place before use.
	 */
	View rootView;

	private BackupManager backupManager;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private Context context;
	private ViewGroup container;

	final String fragmentTag = "maintag";

	/**
	 * Parallel to fullPaths: list position i shows displayNames[i] and opens fullPaths[i], so
	 * every add to one list needs a matching add to the other.
	 */
	private List<String> displayNames = null;
	private List<String> fullPaths = null;
	/**
	 * Shown in the path label and offered as a jump entry at the top of each listing built by
	 * loadDirectory.
	 */
	private String rootPath = "/sdcard";
	private TextView pathView;
	/**
	 * Set on every tap and read later by the import confirmation and by the error dialog title in
	 * finishImport.
	 */
	File selectedFile;

	BibleDatabaseHelper database;

	/**
	 * Cleared in onPreExecute, set by any failing import or compression step, and read by
	 * finishImport to pick the error or success path.
	 */
	boolean importFailed = false;

	public ExplorerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		this.container = container;
		backupManager = new BackupManager(context);
		preferences = getActivity().getSharedPreferences("Options",
				Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		rootView = inflater.inflate(R.layout.explorer, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// ensureDatabase must run before openReadOnlyDatabase; an IOException from it becomes an
		// Error, which ends the app instead of showing an empty list.
		database = new BibleDatabaseHelper(this.getActivity());
		try {
			database.ensureDatabase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		try {
			database.openReadOnlyDatabase();
		} catch (SQLException e) {
			throw e;
		}

		pathView = (TextView) rootView.findViewById(R.id.path);

		// The label shows rootPath, while the first listing below reads the app's external files
		// directory.
		pathView.setText(this.getString(R.string.import_local) + rootPath);

		displayNames = new ArrayList<String>();
		fullPaths = new ArrayList<String>();
		File f = getActivity().getExternalFilesDir(null);
		File rf = new File(f, "/");

		// listFiles returns null for a directory that cannot be read, and the loop guard then
		// leaves the list empty.
		File[] files = rf.listFiles();
		if (!rootPath.equals(rootPath)) {
			displayNames.add(rootPath);
			fullPaths.add(rootPath);
			displayNames.add("../");
			fullPaths.add(rf.getParent());
		}
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];

			// The path is added before the branch so both lists grow together; a trailing slash
			// marks directories in the shown name.
			fullPaths.add(file.getPath());
			if (file.isDirectory()) {
				displayNames.add(file.getName() + "/");
			} else {
				displayNames.add(file.getName());
			}
		}

		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(
				getActivity(), R.layout.explorer_row, displayNames);
		setListAdapter(directoryList);
	}

	/**
	 * Rebuilds both lists for path and swaps in a new adapter. Except at the filesystem root "/",
	 * positions 0 and 1 are navigation entries: for "/sdcard/Download" they are "/sdcard" (jump to
	 * rootPath) and "../" (to "/sdcard", the parent), followed by the children.
	 */
	private void loadDirectory(String path) {
		pathView.setText(this.getString(R.string.import_local) + path);
		displayNames = new ArrayList<String>();
		fullPaths = new ArrayList<String>();
		File f = new File(path);
		File[] files = f.listFiles();
		if (!path.equals("/")) {
			displayNames.add(rootPath);
			fullPaths.add(rootPath);
			displayNames.add("../");
			fullPaths.add(f.getParent());
		}
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];

			fullPaths.add(file.getPath());
			if (file.isDirectory()) {
				displayNames.add(file.getName() + "/");
			} else {
				displayNames.add(file.getName());
			}
		}

		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(
				getActivity(), R.layout.explorer_row, displayNames);
		setListAdapter(directoryList);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The list position indexes fullPaths directly, which depends on the two lists staying
		// aligned.
		selectedFile = new File(fullPaths.get(position));
		if (selectedFile.isDirectory()) {
			// An unreadable directory shows a dialog instead of a listing, so the current listing
			// stays.
			if (selectedFile.canRead())
				loadDirectory(fullPaths.get(position));
			else {
				new AlertDialog.Builder(getActivity())
						.setIcon(R.drawable.ic_drawer)
						.setTitle("["
								+ selectedFile.getName()
								+ "] "
								+ this.getString(R.string.import_dir))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			}
		} else {
			new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.ic_drawer)
					.setTitle(this.getString(R.string.import_selecionar))
					.setMessage(this.getString(R.string.import_selecionar)
							+ " "
							+ selectedFile.getName()
							+ " "
							+ this.getString(R.string.import_ask))
					.setPositiveButton(this.getString(R.string.import_selecionar),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Element 0 is the file to open and element 1 is its name,
									// which ImportTask keeps as the version label.
									String[] tempo = new String[] {
											selectedFile.getAbsolutePath(),
											selectedFile.getName() };
									new ImportTask().execute(tempo);
								}
							}).setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	@Override
	public void onDestroy() {
		// The null check covers the case where onActivityCreated never ran; onStop closes the
		// helper as well.
		if (database != null)
			database.close();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (database != null)
			database.close();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// Stores a gzip copy of the current database under versions/
	public boolean compressDatabase(String dbversion) {
		// When external storage is not mounted, nothing is written and only importFailed is set.
		if (isStorageMounted()) {
			String root = getActivity().getFilesDir().getPath();
			// The databases directory is found next to the files directory: a files path of
			// /data/data/pkg/files gives /data/data/pkg/databases/ plus the db_name string.
			String dbpath = root.substring(0, root.lastIndexOf("/"))
					+ "/databases/" + getString(R.string.db_name);
			InputStream input = null;
			try {
				input = new FileInputStream(dbpath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				importFailed = true;
			}
			File versions = new File(getActivity().getExternalFilesDir(null)
					.getPath() + "/" + getActivity().getPackageName()
					+ "/versions/");
			versions.mkdirs();
			// The copy goes to <external files dir>/<package>/versions/sqlite_<dbversion>.jpg; for
			// a dbversion of arc.sqlite the file is sqlite_arc.sqlite.jpg.
			String outputPath = getActivity().getExternalFilesDir(null)
					.getPath()
					+ "/"
					+ getActivity().getPackageName()
					+ "/versions/sqlite_" + dbversion + ".jpg";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(outputPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				importFailed = true;
				try {
					if (input != null)
						input.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				// If the output cannot be opened, the input stream is closed here before leaving,
				// since the later close is never reached.
				return false;
			}
			GZIPOutputStream gzipOS = null;
			try {
				gzipOS = new GZIPOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
				importFailed = true;
			}
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			byte[] buf = new byte[1024];
			int len;
			try {
				while ((len = input.read(buf)) > 0) {
					gzipOS.write(buf, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				importFailed = true;
			}
			try {
				// Flushing and then closing the gzip stream writes the gzip trailer and also
				// closes the underlying file stream.
				gzipOS.flush();
			} catch (IOException e) {
				e.printStackTrace();
				importFailed = true;
			}
			try {
				gzipOS.close();
			} catch (IOException e) {
				e.printStackTrace();
				importFailed = true;
			}
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
				importFailed = true;
			}
		} else
			importFailed = true;
		// Every path returns false, so callers learn about failure only through importFailed.
		return false;
	}

	private boolean isStorageMounted() {
		String externalStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(externalStorageState);
	}

	/**
	 * Runs the import off the UI thread: onPreExecute shows a horizontal progress dialog,
	 * doInBackground calls importDatabase, each published percent string goes to updateProgress,
	 * and onPostExecute hands over to finishImport. doInBackground always returns null.
	 */
	class ImportTask extends AsyncTask<String, String, String> {

		String importName;
		private ProgressDialog progressDialog;
		private int progress = 0;

		@Override
		protected String doInBackground(String... result) {
			return importDatabase(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}

		@Override
		protected void onCancelled(String s) {
			handleCancel(s);
		}

		@Override
		protected void onPostExecute(String s) {
			finishImport(s);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressDialog.setMessage(getString(R.string.import_sql));
			progress = 0;
			// Cleared at each start so a failure from an earlier import does not carry over.
			importFailed = false;
			if (progressDialog != null)
				progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		/**
		 * Expects result[0] to be a SQLite file with a Bible table whose Book, Chapter and Verse
		 * columns parse as integers. A file with fewer than 7000 rows is rejected without touching
		 * the app database. Any exception, including a number that fails to parse, is caught by
		 * the outer handler and only sets importFailed.
		 */
		protected String importDatabase(String... result) {
			try {
				File temp = new File(result[0]);
				importName = result[1];
				SQLiteDatabase myDB = null;
				myDB = SQLiteDatabase.openOrCreateDatabase(temp, null);
				Cursor allVerses = null;
				try {
					allVerses = myDB.query("Bible", new String[] { "Book",
							"Chapter", "Verse", "Scripture" }, null, null,
							null, null, null);
					Log.v("FILEEXPLORER",
							"Tamanho da Query: " + allVerses.getCount());
					if (allVerses.getCount() >= 7000) {
						SQLiteDatabase sql = database.getWritableDatabase();
						if (sql != null) {
							DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(sql, "bible");
							sql.setLockingEnabled(false);
							// The five placeholders follow the bible table's column order, as
							// queried below: capitulo, _id, livro, texto, versiculo, so the binds
							// are chapter, row id, book, text and verse.
							final String insertStringSQL = "INSERT INTO bible VALUES (?,?,?,?,?);";
							final SQLiteStatement statement = sql
									.compileStatement(insertStringSQL);
							sql.beginTransaction();
							try {
							// This delete runs inside the transaction, so ending that
							// transaction without success brings the old rows back.
							sql.delete("bible", null, null);
							for (int i = 0; i < allVerses.getCount(); i++) {
								allVerses.moveToPosition(i);

								// The source Book value is 1-based and getBookCode takes a 0-based
								// index, so book 1 maps to index 0.
								String currentBook = ResourceHelper
										.getBookCode(Integer.valueOf(allVerses
												.getString(0)) - 1);
								int currentChapter = Integer.valueOf(allVerses
										.getString(1));
								int currentVerse = Integer.valueOf(allVerses
										.getString(2));
								// Row ids run from 1 to the source count, in the order the source
								// query returns rows.
								int rowId = i + 1;
								String currentScripture = allVerses.getString(3);
								statement.clearBindings();
								statement.bindLong(1, currentChapter);
								statement.bindLong(2, rowId);
								statement.bindString(3, currentBook);
								statement.bindString(4, currentScripture);
								statement.bindLong(5, currentVerse);
								statement.execute();

								// Integer percent of rows done: row 3500 of 7000 gives "50", and
								// the last row gives "99".
								publishProgress("" + i * 100
										/ allVerses.getCount());
							}
							// Reached only when every row was inserted; an exception in the loop
							// skips it, so endTransaction rolls the whole replacement back.
							sql.setTransactionSuccessful();
							} finally {
							sql.endTransaction();
							sql.setLockingEnabled(true);
							}
							ih.close();
							Cursor allVerses2 = sql.query("bible", new String[] {
									"capitulo", "_id", "livro", "texto",
									"versiculo" }, null, null, null, null, null);
							// The gzip copy is made only when the rewritten table holds exactly as
							// many rows as the source.
							if(allVerses2.getCount() == allVerses.getCount())
								compressDatabase(importName);
							else
								importFailed = true;
							allVerses2.close();
						}
					} else
						importFailed = true;
				} catch (SQLException s) {
					importFailed = true;
				} finally {
					if (allVerses != null)
						allVerses.close();
					if (myDB != null)
						myDB.close();
				}

			} catch (Exception e) {
				importFailed = true;
			}
			return null;
		}

		/**
		 * Progress[0] is the percent string from importDatabase; a value that does not parse sets
		 * importFailed.
		 */
		protected void updateProgress(String... Progress) {
			try {
				progressDialog.setProgress(Integer.parseInt(Progress[0]));
			} catch (Exception e) {
				importFailed = true;
			}
		}

		/**
		 * Only closes the dialog; any rows already written are handled by the transaction in
		 * importDatabase.
		 */
		protected void handleCancel(String file) {
			Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + file);
			progressDialog.dismiss();
		}

		/**
		 * On failure shows the error dialog titled with the picked file name. On success it stores
		 * "sqlite_" plus the import name under versaob and sqlite, commits, notifies the backup
		 * service, and replaces the container's fragment with HomeFragment on the back stack. An
		 * exception here only sets importFailed.
		 */
		protected void finishImport(String cancel) {
			try {
				progressDialog.dismiss();
				if (importFailed) {
					new AlertDialog.Builder(getActivity())
							.setIcon(R.drawable.ic_drawer)
							.setTitle("["
									+ selectedFile.getName()
									+ "] ")
							.setMessage(ExplorerFragment.this
									.getString(R.string.import_erro))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
				} else {
					// For an import name of arc.sqlite both keys become sqlite_arc.sqlite, the
					// same stem compressDatabase used for the gzip file name.
					preferencesEditor.putString("versaob", "sqlite_" + importName);
					preferencesEditor
							.putString("sqlite", "sqlite_" + importName);
					preferencesEditor.commit();
					backupManager.dataChanged();

					getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new HomeFragment(), fragmentTag).addToBackStack((String) null).commit();
				}
			} catch (Exception e) {
				importFailed = true;
			}
		}

	}
}
