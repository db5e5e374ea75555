package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioListAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ListItem;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the books of the chosen version with a download or a saved icon. Tapping a book queues
 * every missing chapter file with DownloadManager. A broadcast receiver then updates that book's
 * row with a progress bar and finally a saved icon.
 */
public class AudioDownloadFragment extends Fragment {

    // Aqui eh aonde vamos carregar os arquivos e organizar a ArrayList "rows"
    String[] bookNames;

    /**
     * Static, but replaced with a new list on every onCreateView. The adapter and the receiver
     * both write into whichever list was built last.
     */
    private static List<ListItem> rows;

    // Lista dos index dos titulos, padrao precisa criar pois o menu de ordem alfabetica vai alterar
    Integer[] bookIndices, downloadedFlags;

    AudioListAdapter adapter;
    RecyclerView recyclerView;

    View rootView;

    // Usado para salvar persistencia de dados das configuracoes do usuario
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;

    // Livro atual
    String currentBook, version;
    String[] bookAbbreviations;
    int sortMode, displayMode, chapterCount, selectedBook;
    boolean purchased, downloading;

    // Gerenciamento dos downloads
    private DownloadManager downloadManager;
    private long downloadId;
    BroadcastReceiver downloadReceiver;

    private BackupManager backupManager;

    public static AudioDownloadFragment newInstance(int sectionNumber) {
        AudioDownloadFragment fragment = new AudioDownloadFragment();
        Bundle args = new Bundle();

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the erase item appears.
        setHasOptionsMenu(true);
    }

    public AudioDownloadFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Carrega o XML gerado na parte visual deste Fragmento
        rootView = inflater.inflate(R.layout.lang_layout_3_audio, container, false);

        // Create a new Backup Manager that is associated with our activity.
        backupManager = new BackupManager(getActivity());

        // Carregar as preferencias do usuario
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Defaults used when nothing is stored yet: book "01O" and the version from the string
        // resource.
        currentBook = preferences.getString("livro", "01O");
        version = preferences.getString("versaob", getString(R.string.versaob));
        bookNames = ResourceHelper.getBookNames(version, getActivity());

        // Preparar o array de index dos nomes dos livros
        bookIndices = new Integer[bookNames.length];
        downloadedFlags = new Integer[bookNames.length];

        sortMode = preferences.getInt("sort", 0);
        displayMode = preferences.getInt("modo", 0);

        // Verificar se o usuario comprou o NIV
        purchased = preferences.getBoolean("compra_niv", false);

        // Quantidade de capitulos e livro clicado.
        chapterCount = 0;
        selectedBook = 0;

        // Nenhum download em andamento.
        downloading = false;

        // Tipo de tabela de capitulos
        preferences.getInt("tabcapo", 0);

        // Portuguese versions, and any version whose name contains "sqlite" or "apostolica", use
        // the Portuguese abbreviations. All others use the English set.
        if (version.contentEquals("portuguese") || version.contentEquals("nvipt") || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite") || version.contains("apostolica")) {
            bookAbbreviations = getResources().getStringArray(R.array.ablivros_pt);
        } else {
            bookAbbreviations = getResources().getStringArray(R.array.ablivros_en);
        }

        // Starts as the identity order, so position i is book i, and no book is marked downloaded
        // yet.
        for (int i = 0; i < bookNames.length; i++) {
            bookIndices[i] = i;
            downloadedFlags[i] = 0;
        }

        // Marcar os livros cujos audios ja foram todos baixados
        File internalDir = getActivity().getExternalFilesDir(null);
        // This folder is the same place the click handler checks for files, the place
        // DownloadManager saves them, and the folder the erase menu empties. All of these paths
        // must stay the same.
        File internalFolder = new File(internalDir, "/" + getActivity().getPackageName() + "/" + version + "/mp3/");
        File[] audios = internalFolder.listFiles();

        // listFiles gives null when the folder does not exist yet, and then no book is marked as
        // downloaded.
        if (audios != null) {

            for (int i = 0; i < bookNames.length; i++) {

                // Achar info do livro, usando o mesmo metodo das tabelas
                String bookId = ResourceHelper.getBookCode(i);

                int chapterCount = ResourceHelper.getChapterCount(bookId);
                int audioCount = 0;

                for(int count=0;count<audios.length;count++)
                {
                    String filename = audios[count].getName();

                    // Files are named bookId_chapter.mp3, so the first three characters give the
                    // book. For example, "01O_3.mp3" counts toward "01O".
                    if(filename.substring(0,3).contentEquals(bookId))
                        audioCount++;
                }

                Log.v("Audios Total: ", String.valueOf(audioCount) + " - Deveria: " + chapterCount);

                // The counts must match exactly. A book with one chapter missing keeps the
                // download icon.
                if(audioCount == chapterCount)
                    downloadedFlags[i] = 1;
            }
        }

        // Colocar do XML sem marcas o nome da versao
        List<String> versionprefs = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));

        String[] versions_name = new String[versionprefs.size()];
        versionprefs.toArray(versions_name);

        TextView versionLabel = (TextView) rootView.findViewById(R.id.title_audio);

        // Each entry has the form "code;label". The label of the entry whose code equals the
        // current version goes into the title. If no entry matches, the layout text stays.
        for (int i = 0; i < versions_name.length; i++) {
            String[] entrada = versions_name[i].split(";");
            String parte1 = entrada[0];

            if (parte1.contentEquals(version)) {
                versionLabel.setText(getString(R.string.titleaudio) + ": " + entrada[1]);
            }
        }

        // Referência para nossa lista na tela
        recyclerView = (RecyclerView) rootView.findViewById(R.id.myList);

        // Tamanho fixo da lista
        recyclerView.setHasFixedSize(true);

        // define o tipo de animacao
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Aplicacao de um layout manager
        LinearLayoutManager listaLinearLayoutManager = new LinearLayoutManager(getActivity());
        listaLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Posicao do livro atual na lista, apenas registrada no log
        int livroatualId = ResourceHelper.getBookIndex(currentBook);
        int livroatualPosition = livroatualId;

        if (sortMode == 1) {

            // indexOf gives -1 when the book is not in the array. The value is only logged.
            livroatualPosition = Arrays.asList(bookIndices).indexOf(livroatualId);
        }

        Log.v("Array :", " " + livroatualPosition);

        // Rolar para o topo
        listaLinearLayoutManager.scrollToPositionWithOffset(0, 0);

        recyclerView.setLayoutManager(listaLinearLayoutManager);

        //  inicialização os objectos usados para representar os items
        rows = new ArrayList<>();

        // Se nao for liberado o NIV e for escolhido ele, sugerir a compra.
        // Marquei aqui um atributo para avisar que eu devo abrir um layout com o botao comprar.
        if (purchased || (!version.contentEquals("niv"))) {

            for (int i = 0; i < bookNames.length; i++) {
                ListItem item = new ListItem();

                item.title = bookNames[i];
                // The row type encodes the book, 20 plus its index, so the first book is type 20.
                item.type = (byte) (20 + i);

                // O nome completo evita conflito com a variavel i do laco
                Drawable nivDrawable = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getActivity().getTheme());

                if (downloadedFlags[i] == 1) {
                    nivDrawable = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getActivity().getTheme());
                }

                // Preparando a cor escura para fundo escuro pois aplico uma cor simples ao icone.
                if (displayMode == 1) {
                    nivDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                }

                item.icon = nivDrawable;
                // 4 is View.INVISIBLE: the progress bar stays hidden until a download starts.
                item.progressVisibility = 4;
                rows.add(item);
            }
        } else {

            ListItem item = new ListItem();

            item.title = (getString(R.string.niv_download));
            // Type 1 marks the single purchase row shown instead of the book list.
            item.type = (byte) (1);
            item.iconVisibility = 4;
            item.progressVisibility = 4;
            rows.add(item);
        }

        // Criando o adaptador
        adapter = new AudioListAdapter(rows, new AudioListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Sem a compra do NIV, abrir a tela de compra
                if (!purchased && version.contentEquals("niv")) {

                    Intent i = new Intent(getActivity(), YourAppMainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("classw", "nivlivebuy");
                    startActivity(i);

                } else {

                    // Check if the Storage permission has been granted
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < 23) {
                        // Permission is available, start processing.

                        Log.i("NivLiveListDownload", "STORAGE permission has already been granted. Displaying Storage preview.");

                    } else {
                        // The permission is NOT already granted.
                        // Check if the Storage permission has already been requested previously
                        requestStoragePermission();

                        // Nothing is queued on this tap. The user has to tap the book again after
                        // granting.
                        return;
                    }

                    // O position me deu o index do livro

                    try {

                            // Only one book downloads at a time. The flag is set only when at
                            // least one file was queued, and cleared when the receiver finds no
                            // download still pending or running.
                            if (!downloading) {

                                // Chapters are numbered from 1. Each chapter must exist as
                                // bookId_chapter.mp3 in the version's mp3 folder.
                                String bookId = ResourceHelper.getBookCode(bookIndices[position]);
                                currentBook = bookId;

                                chapterCount = ResourceHelper.getChapterCount(bookId);

                                Log.v("Toquei", "Toquei Livro: " + position + " - " + chapterCount);

                                downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                int downloadingCount = 0;

                                // Verificar se tenho os arquivos de cada capitulo
                                for (int i = 1; i <= chapterCount; i++) {

                                    File internalDir = getActivity().getExternalFilesDir(null);
                                    File internalFolder = new File(internalDir, "/" + getActivity().getPackageName() + "/" + version + "/mp3/" + bookId + "_" + i + ".mp3");

                                    // Tenho que verificar cada arquivo, um para um, e baixar os que eu nao tenha
                                    if (!internalFolder.exists()) {

                                        Log.v("Vou baixar: ", bookId + "_" + i + ".mp3");

                                        DownloadManager.Request request = null;
                                        request = new DownloadManager.Request(Uri.parse("http://static.audio-host.example/audio/" + version + "/16/" + bookId + "_" + i + ".mp3"));

                                        // The destination must match the path checked at the top
                                        // of the loop, or finished files would never be found and
                                        // would be queued again.
                                        request.setDestinationInExternalFilesDir(getContext(), getActivity().getPackageName() + "/" + version + "/mp3/", bookId + "_" + i + ".mp3");

                                        // Set Title
                                        request.setTitle(bookNames[position] + " " + i);

                                        // Each enqueue overwrites the stored id. Only the last
                                        // chapter queued is tracked by the receiver.
                                        downloadId = downloadManager.enqueue(request);
                                        downloadingCount++;

                                    }
                                }

                                // Verificar se eu tinha realmente que sair baixando alguma coisa e renderizar de acordo com o resultado
                                if (downloadingCount > 0) {

                                    selectedBook = position;

                                    ListItem item = new ListItem();
                                    item.title = bookNames[position];
                                    item.type = 21;

                                    Drawable nivDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getActivity().getTheme());

                                    // Preparando a cor escura para fundo escuro pois aplico uma cor simples ao icone.
                                    if (displayMode == 1) {
                                        nivDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                    }

                                    item.icon = nivDrawable;
                                    item.iconVisibility = 4;
                                    // 0 is View.VISIBLE: the progress bar shows, starting at 0,
                                    // while the icon is hidden.
                                    item.progressVisibility = 0;
                                    item.progress = 0;
                                    rows.set(position, item);
                                    adapter.notifyDataSetChanged();

                                    downloading = true;
                                }

                            } else {
                                Snackbar.make(view, getString(R.string.nivaudioclick), Snackbar.LENGTH_LONG).show();
                            }

                    } catch (Exception e) {
                        Log.e("AudioDownloadFragment", "Enqueue failed", e);
                        Snackbar.make(view, e.toString(), Snackbar.LENGTH_LONG).show();
                    }

                }
            }
        });

        // Aplicacao do adapter a lista
        try {
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {

        }

        if (downloadReceiver != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }

        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                try {

                    String action = intent.getAction();

                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

                        // The id in the broadcast is not used. Every completion broadcast leads to
                        // a query of the last queued download, then of all the app's downloads.
                        intent.getLongExtra(
                                DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                        // Consulta o ultimo download enfileirado
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);

                        Cursor c = downloadManager.query(query);
                        try {
                        if (c.moveToFirst()) {
                            boolean active = hasActiveDownloads(downloadManager);

                            int downloadingCount = 0;

                            // Contar os arquivos de capitulos ja baixados
                            for (int i = 1; i <= chapterCount; i++) {

                                File internalDir = getActivity().getExternalFilesDir(null);
                                File internalFolder = new File(internalDir, "/" + getActivity().getPackageName() + "/" + version + "/mp3/" + currentBook + "_" + i + ".mp3");

                                if (internalFolder.exists()) {

                                    downloadingCount++;
                                }
                            }

                            // While chapters are still pending or running, progress is counted
                            // from the chapter files already on disk for the book tapped last.
                            if (active) {

                                // Integer percent of chapters present. For example, 3 of 10
                                // chapters gives 30, and 2 of 3 gives 66 because the division
                                // rounds down.
                                int percenttotal = (downloadingCount*100)/chapterCount;

                                Log.v("mp3: ", "" + percenttotal);

                                ListItem item = new ListItem();
                                item.title = bookNames[selectedBook];
                                item.type = 21;

                                Drawable nivDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getActivity().getTheme());

                                // Preparando a cor escura para fundo escuro pois aplico uma cor simples ao icone.
                                if (displayMode == 1) {
                                    nivDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }

                                item.icon = nivDrawable;
                                item.iconVisibility = 4;
                                item.progressVisibility = 0;
                                item.progress = percenttotal;
                                rows.set(selectedBook, item);
                                adapter.notifyDataSetChanged();
                            }

                            // Once no chapter is pending or running, the row shows the saved
                            // icon, or the download icon if a chapter is missing, hides the
                            // progress bar and allows a new download to start.
                            if (!active) {
                                boolean missing = downloadingCount < chapterCount;

                                ListItem item = new ListItem();
                                item.title = bookNames[selectedBook];
                                item.type = 21;

                                Drawable nivDrawable = VectorDrawableCompat.create(getResources(), missing ? R.drawable.ic_cloud_download_black_24dp : R.drawable.ic_save_black_24dp, getActivity().getTheme());

                                // Preparando a cor escura para fundo escuro pois aplico uma cor simples ao icone.
                                if (displayMode == 1) {
                                    nivDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }

                                item.icon = nivDrawable;
                                item.iconVisibility = 0;
                                item.progressVisibility = 4;
                                rows.set(selectedBook, item);
                                adapter.notifyDataSetChanged();

                                downloading = false;
                            }
                        }
                        } finally {
                        // Closed only when the action is a download completion, since the cursor
                        // is opened only in that case.
                        c.close();
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        // Paired with unregisterReceiver in onDestroy. Broadcasts reach this fragment only while
        // it is registered.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        return rootView;
    } // Fim do onCreateView

    /**
     * Requests the Storage permission, showing a rationale first if the user denied it before.
     */
    @TargetApi(23)
    private void requestStoragePermission() {
        Log.i("NivLiveListDownload", "STORAGE permission has NOT been granted. Requesting permission.");

        if (ActivityCompat
                .shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user, who denied the
            // storage access previously.
            Log.i("NivLiveListDownload", "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(recyclerView, R.string.permission_storage_rationale,
                    -2).setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(View view) {

                    try {
                        // Request code 0 must match the code tested in onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                0 );
                    } catch (Exception e) {

                    }
                }
            })
                    .show();

        } else {

            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        Log.i("NivLiveListDownload", "Entrei no onRequestPermissionsResult. " + requestCode);

        if (requestCode == 0) {

            // Received permission result for storage permission.
            Log.i("NivLiveListDownload", "Received response for Storage permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted
                Log.i("NivLiveListDownload", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(recyclerView, R.string.permision_available_storage,
                        -1).show();
            } else {
                Log.i("NivLiveListDownload", "Storage permission was NOT granted.");
                Snackbar.make(recyclerView, R.string.permissions_not_granted,
                        -1).show();

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * True while any of this app's downloads is neither successful nor failed.
     */
    public static boolean hasActiveDownloads(DownloadManager downloadManager) {
        Cursor active = downloadManager.query(new DownloadManager.Query());
        try {
            while (active.moveToNext()) {
                int status = active.getInt(active.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    return true;
                }
            }
            return false;
        } finally {
            active.close();
        }
    }

    // Ao destruir, remover o receiver de downloads.
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            getActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception e){}
    }

    public void showDownload(View v) {
        Intent intent = new Intent();
        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_nivdownload, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Deletes every file in this version's mp3 folder, so each book shows the download icon
        // again once the list is rebuilt.
        if (id == R.id.erasehistory) {

            File internalDir = getActivity().getExternalFilesDir(null);

            File internalFolder = new File(internalDir, "/" + getActivity().getPackageName() + "/" + version + "/mp3/");
            File[] files = internalFolder.listFiles();

            // listFiles gives null when the folder does not exist. Then nothing is deleted and the
            // fragment is not reloaded.
            if (files != null) {

                // Apagar todos os audios baixados
                for(int i=0;i<files.length;i++)
                {
                    files[i].delete();
                }

                // Recarregar o fragmento
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
