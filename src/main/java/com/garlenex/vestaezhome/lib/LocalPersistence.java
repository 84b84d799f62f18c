package com.garlenex.vestaezhome.lib;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps objects in the app's private files with Java serialization.
 */
public class LocalPersistence {

	public static void writeObjectToFile(Context context, Object object, String filename) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
			out.writeObject(object);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns null when the file is missing or cannot be read.
	public static Object readObjectFromFile(Context context, String filename) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			return null;
		}
	}
}
