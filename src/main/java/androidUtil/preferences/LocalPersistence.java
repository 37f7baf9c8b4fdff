package androidUtil.preferences;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence {
		/**
		 * MODE_PRIVATE replaces any existing file. A non-serializable object makes writeObject
		 * throw an IOException, which is only printed, so callers cannot tell it failed.
		 */
		public static void writeObjectToFile(Context context, Object object, String fileName) {
			// Open a private file associated with this Context's
			// application package for writing.
			ObjectOutputStream os = null;

			try {
				FileOutputStream fos = context.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				os = new ObjectOutputStream(fos);
				os.writeObject(object);
				os.flush();
				// Forces the written bytes to storage before the stream is closed.
				fos.getFD().sync();
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						
					}
				}
			}
		}

		/**
		 * Returns null when the file is missing, unreadable or holds an unknown class. A missing
		 * file prints nothing.
		 */
		public static Object readObjectFromFile(Context context, String fileName) {

			// We have to read the object from a file.
			// The object has been saved to a file in the above position
			ObjectInputStream is = null;
			FileInputStream fis = null;
			Object newObject = null;
			// So we read it back into a new version of the object
			// First open the file for reading to get an FileInputStream object
			try {
				fis = context.getApplicationContext().openFileInput(fileName);
				is = new ObjectInputStream(fis);
				
				newObject = is.readObject();

			}catch(FileNotFoundException fe){
				
			} 			
			catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				} else if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}

			return newObject;
		}
}
