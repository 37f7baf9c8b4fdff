package androidUtil.preferences;

import android.content.SharedPreferences;

/**
 * Reads and writes one string value under a fixed key in SharedPreferences. When the key is absent
 * it returns a fallback, which is the empty string unless another is given.
 */
public class PreferencesSaver {
        
        private SharedPreferences pref;
        private SharedPreferences.Editor editor;
        private final String keyName;
        private String noFindBack = "";
        
        public PreferencesSaver(SharedPreferences sp, String pKeyName) {
                pref = sp;
                // One editor is taken here and reused for every later write.
                this.editor = pref.edit();
				this.keyName = pKeyName;
        }       
        
        public PreferencesSaver(SharedPreferences sp, String pKeyName, String pNoFindBack) {
                this(sp, pKeyName);
                this.noFindBack = pNoFindBack;
        }
        
        public String getPref(){
                String pref = this.pref.getString(keyName, this.noFindBack);
                return pref;
        }
        
        public void setPref(String pref){
        	commitWord(pref);
        }
        
    	private void commitWord(String string){
    		editor.putString(keyName, string);
    		// commit writes synchronously; its success result is ignored.
    		editor.commit();
    	}
}
