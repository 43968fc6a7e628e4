/*
 * Models the user as an id and an account, and persists it with Java serialization to the
 * app-private file "User". save overwrites that file, load reads it back or returns null, and
 * remove deletes it. UserManager holds the single in-memory copy.
 */
package io.zentenia.app.user.model;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing this class can make a previously saved file
 * unreadable; load then returns null.
 */
public class User implements Serializable {
    private static final String STORE_KEY = "User";
    private String id;
    private String account;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void save(Context context) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            // MODE_PRIVATE replaces any existing file, so only the latest save is kept.
            fos = context.openFileOutput(STORE_KEY, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(this);
        } catch (IOException e) {
            // Failures are only printed, and the caller cannot tell that the save did not happen.
            e.printStackTrace();
        } finally {
            try {
                if(os != null) {
                    os.close();
                }
                if(fos != null) {
                    fos.close();
                }
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        }
    }

    public static boolean remove(Context context) {
        // True only when a stored file existed and was deleted.
        return context.deleteFile(STORE_KEY);
    }

    public static User load(Context context)
    {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        User user = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, so "no user yet"
            // returns null.
            fis = context.openFileInput(STORE_KEY);
            is = new ObjectInputStream(fis);
            user = (User)is.readObject();
        } catch (IOException e) {
            // no stored user or unreadable store: fall through with null
        } catch (ClassNotFoundException e) {
            // stored data doesn't match this class: fall through with null
        } finally {
            try {
                if(is != null) {
                    is.close();
                }
                if(fis != null) {
                    fis.close();
                }
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        }

        return user;
    }
}
