/*
 * Spring Boot entry point that starts the application context in which the services below are
 * created.
 */
package de.galrivio.maxwell.nativeaccess.colax;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class NativeAccessColaXApplication {

	public static void main(String[] args) {
		SpringApplication.run(NativeAccessColaXApplication.class, args);
	}

}
