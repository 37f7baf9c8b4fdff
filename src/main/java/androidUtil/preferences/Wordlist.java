/*
 * Stores a list of words as one preference string under the key WORDLIST, with each word followed
 * by a newline. The array is rebuilt from that string on every read, and each write goes through
 * PreferencesSaver, which commits at once.
 */
package androidUtil.preferences;

import android.content.SharedPreferences;

public class Wordlist {
	private final String SPName = "WORDLIST";
	private String regularExpression = "\n";
	PreferencesSaver prefSaver;
	
	
	public Wordlist(SharedPreferences sp) {
		prefSaver = new PreferencesSaver(sp, SPName);
	}
	
	private String getStringWord(){
		return prefSaver.getPref();
	}
	
	private String[] splitString(String cs){
		return cs.split(regularExpression);
	}
	
	public String getWord(int nr){
		return getWordsArray()[nr];
	}
	
	public boolean contains(String word){
		boolean returnValue = false;
		String[] sArray = getWordsArray();
		for (String s : sArray){
			if (s.equals(word)){
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}
	
	public String[] getWordsArray(){
		String[] sa;
		// An empty stored value must give no words, because splitting an empty string returns one
		// empty element. For "a\nb\n", split returns [a, b], since trailing empty parts are
		// dropped.
		if (getStringWord().equals("")){
			sa = new String[0];
		} else {
			sa = splitString(getStringWord());
		}
		
		return sa;
	}
	
	public void addWord(String newWord){
		if (!contains(newWord)){
		String sw = getStringWord();
		sw  = sw+newWord+(regularExpression);
		commitWord(sw);
		}
	}
	
	/**
	 * Appends after the existing words without the duplicate check that addWord makes.
	 */
	public void addWordsArray(String[] newWords){
		String[] oldWords = getWordsArray();
		String[] conWords = new String[newWords.length+oldWords.length];
		for (int i = 0; i<oldWords.length;i++){
			conWords[i] = oldWords[i];
		}
		for (int i = 0; i<newWords.length;i++){
			conWords[oldWords.length+i] = newWords[i];
		}
		
		commitWord(generateSaveString(conWords));
	}
	
	public void changeWord(int pos, String newString){
		String[] sa = getWordsArray();
		sa[pos]= newString;
		commitWord(generateSaveString(sa));
	}
	
	public void removeWord(int pos){
		String[] sa = getWordsArray();
		for (int i = pos; i < sa.length-1;i++){
			sa[i] = sa[i+1];
		}
		// The last slot is cleared after the shift and skipped by generateSaveString, so removing
		// position 1 from [a, b, c] saves "a\nc\n".
		sa[sa.length-1] = null;
		commitWord(generateSaveString(sa));
	}
	
    
	private void commitWord(String string){
		prefSaver.setPref(string);
	}
	
	private String generateSaveString(String[] oldSa){
		String newStr = "";
		for (int i = 0; i< oldSa.length; i++){
			if (oldSa[i] != null){
				newStr = newStr+ oldSa[i] + "\n";
			}
		}
		return newStr;
	}
}
