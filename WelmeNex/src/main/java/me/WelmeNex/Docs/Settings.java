package me.WelmeNex.Docs;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads plugins/WelmeNex/settings.properties, writing it first with the defaults where it is
 * missing.
 */
public class Settings {

	private final Properties properties = new Properties();

	public Settings() {
		File file = new File("plugins/WelmeNex/settings.properties");
		try {
			if (!file.exists()) {
				properties.setProperty("SecretCode", "PASS");
				properties.setProperty("UpdateTimeInMinutes", "5");
				FileWriter out = new FileWriter(file);
				properties.store(out, "WelmeNex settings: set SecretCode to the code the tracker site gave you");
				out.close();
			}
			FileReader in = new FileReader(file);
			properties.load(in);
			in.close();
		} catch (IOException ex) {
			Logger.getLogger(Settings.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public String getString(String key) {
		return properties.getProperty(key);
	}
}
