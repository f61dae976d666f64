// Stand-in/replacement for Firebase Storage's StorageReference, written for this project (not the
// real library): the object at path "a/b.jpg" is the file <storage dir>/a/b.jpg and its download
// URL is that file's file:// Uri.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Maps a storage path onto a file under a local folder and does each operation on that file before
 * returning, so the Tasks it gives back are already finished; Firebase's StorageReference instead
 * works against a remote bucket, completes later, gives an https download URL rather than a file
 * Uri, and reports a missing object with a StorageException rather than a FileNotFoundException.
 */
public class StorageReference {
    static final String DIR_PROPERTY = "jalritra.storage.dir";

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(joined);
    }

    /** Copies the content at uri (file:// or content://) into this object's file. */
    public UploadTask putFile(Uri uri) {
        File target = file();
        try (InputStream in = open(uri)) {
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (Exception e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        return f.isFile() ? Tasks.forResult(Uri.fromFile(f)) : Tasks.forException(notFound());
    }

    public Task<Void> delete() {
        return file().delete() ? Tasks.forResult(null) : Tasks.forException(notFound());
    }

    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }

    private File file() {
        String dir = System.getProperty(DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "jalritra-storage").getPath());
        return new File(dir, path);
    }

    private static InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) return new FileInputStream(uri.getPath());
        InputStream in = appContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException("Cannot open " + uri);
        return in;
    }

    /** The application context, from FirebaseApp when it was initialised, else from the running process. */
    private static Context appContext() throws IOException {
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException notInitialised) {
            try {
                return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IOException("No application context to read content URIs", e);
            }
        }
    }
}
