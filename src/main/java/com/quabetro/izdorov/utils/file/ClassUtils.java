/*
 * Converts Serializable objects to and from Base64 text by pairing Java object serialization with
 * Android's Base64 codec, so deserialize reverses serialize. Both methods print failures and
 * return null instead of throwing checked exceptions.
 */
package com.quabetro.izdorov.utils.file;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class ClassUtils {

    /**
     * Writes the object graph into an in-memory buffer and encodes those bytes with
     * Base64.DEFAULT, whose output includes line breaks. Returns null if writing fails, for
     * example when a referenced object is not serializable.
     */
    public static String serialize(Serializable object) {
        String serialized = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            serialized = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return serialized;
    }

    /**
     * Decodes the Base64 text and reads one object back, returning null on stream or missing-class
     * errors. Text that Base64.decode rejects throws before the try block is reached.
     */
    public static Serializable deserialize(String object) {
        Serializable actualObject = null;
        byte b[] = Base64.decode(object, Base64.DEFAULT);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(b));
            actualObject = (Serializable) ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return actualObject;

    }
}
