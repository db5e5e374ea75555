package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.util.Log;

import com.nornera.android.core.util.StreamHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into targetDir. Paths are built by plain concatenation, so targetDir should
 * end with a separator: "/x/" plus "a/b.txt" gives "/x/a/b.txt".
 */
public class ZipExtractor {

    private String zipPath;
    private String targetDir;

    public ZipExtractor(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        createDirectory("");//criar diretório onde o .ZIP será extraído

    }

    public void unzip() {
        FileInputStream fileInputStream = null;
        try  {
            fileInputStream = new FileInputStream(zipPath);
            ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);//Objeto responsável por iniciar o descompactamento do .ZIP
            ZipEntry zipEntry = null;//Elemento individual do .ZIP
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {//itera sobre os arquivos dentro do .ZIP
                Log.v("Decompress", "Unzipping " + zipEntry.getName());
                // Entries whose name resolves outside targetDir, for example through "..", are
                // skipped instead of written.
                if (!isInsideTargetDir(zipEntry.getName())) {
                    Log.w("Decompress", "Skipping entry outside target directory: " + zipEntry.getName());
                    zipInputStream.closeEntry();
                    continue;
                }
                //Se for um diretório, cria dentro do diretório alvo, caso seja arquivo ele é salvo no "targetDir".
                if(zipEntry.isDirectory()){
                    createDirectory(zipEntry.getName());
                }else{
                    // A file entry may come before its folder's entry, or without one: create the parent first.
                    new File(targetDir + zipEntry.getName()).getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(targetDir + zipEntry.getName());
                    try {
                        byte[] buffer = new byte[8192];
                        int read = 0;
                        while ((read = zipInputStream.read(buffer)) != -1) {
                            fout.write(buffer, 0, read);
                        }
                    } finally {
                        //Fecha os objetos
                        fout.close();
                    }
                    zipInputStream.closeEntry();
                }

            }
            //Fecha o objeto principal do .ZIP.
            zipInputStream.close();
        } catch(Exception e) {
            // Any failure stops extraction here; files already written stay on disk.
            Log.e("Decompress", "unzip", e);
        } finally {
            StreamHelper.close(fileInputStream);
        }
    }
    //Verifica se o caminho final da entrada permanece dentro do diretório alvo
    private boolean isInsideTargetDir(String name) throws IOException {
        String base = new File(targetDir.isEmpty() ? "." : targetDir).getCanonicalPath();
        String path = new File(targetDir + name).getCanonicalPath();
        // Adding the separator stops a sibling such as "/x/dirOther" from passing as inside
        // "/x/dir".
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
    //Função responsável por criar o caminho do arquivo completo
    private void createDirectory(String dir) {
        File f = new File(targetDir + dir);
        if ( !f.isDirectory()) {
            f.mkdirs();
        }
    }
}
