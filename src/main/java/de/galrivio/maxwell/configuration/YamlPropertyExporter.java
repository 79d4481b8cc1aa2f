package de.galrivio.maxwell.configuration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.File;
import java.io.IOException;

/**
 * Writes a configuration as YAML that {@link YamlPropertySourceFactory} reads back.
 */
public class YamlPropertyExporter {

    private YamlPropertyExporter() {
        throw new IllegalStateException("Utility class");
    }

    public static void writeYaml(String path, Object config) throws IOException {
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory().disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER));
        // config beans are subclassed by Spring: write their properties, not the public fields of the subclass
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE);
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        mapper.writeValue(file, config);
    }
}
