package androidUtil.preferences;

/**
 * Converts an object to and from a single preference string.
 */
public interface IDataPreferance {

	public abstract String generatePreferanceSaveString();

	public abstract void loadByPreferanceSaveString(String saveFile);

}
