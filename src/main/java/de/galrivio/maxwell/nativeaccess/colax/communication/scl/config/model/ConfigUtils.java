/*
 * Static helpers that look up, replace, insert and remove UniqueEntry items in lists by UUID, plus
 * a YAML export that logs I/O failures instead of throwing them.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model;

import de.galrivio.maxwell.configuration.YamlPropertyExporter;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigUtils.class);

	private ConfigUtils() {

	}

	/**
	 * Returns the first entry whose UUID matches, or null if none matches or the list is empty.
	 */
	public static <I extends UniqueEntry> I getElementByUUID(List<I> list, UUID uuid) {
		Optional<I> result = list.stream().filter(entry -> entry.getUuid().equals(uuid)).findFirst();

		return result.orElse(null);
	}

	public static <I extends UniqueEntry> List<I> replaceElementByUUID(List<I> list, UUID uuid, I newEntry) {
		return list.stream().map(o -> o.getUuid().equals(uuid) ? newEntry : o).collect(Collectors.toList());
	}

	public static <I extends UniqueEntry> List<I> putElementByUUID(List<I> list, UUID uuid, I newEntry) {
		// Membership is tested with equals on newEntry, not with the UUID. If newEntry is found, a
		// new list comes back in which every entry matching uuid is replaced and the argument list
		// is left untouched. Otherwise newEntry is appended to the argument list itself.
		if (list.contains(newEntry)) {
			LOGGER.debug("replacing element in list");
			return replaceElementByUUID(list, uuid, newEntry);
		} else {
			LOGGER.debug("adding new element to list");
			list.add(newEntry);
		}

		return list;
	}

	public static <I extends UniqueEntry> boolean removeElementByUUID(List<I> list, UUID uuid) {
		// Removes every entry with that UUID and returns true if at least one was removed.
		return list.removeIf(i -> i.getUuid().equals(uuid));
	}

	public static void saveToYaml(Object config, String filePath) {

		try {
			YamlPropertyExporter.writeYaml(filePath, config);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
}
