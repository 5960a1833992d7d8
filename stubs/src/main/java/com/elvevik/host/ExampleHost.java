/* Stand-in for the host platform: a plain web host that loads the VMSee plug-in's controller. */
package com.elvevik.host;

import com.elvevik.api.ui.Redirect;

import java.io.FileNotFoundException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@SpringBootApplication(scanBasePackages = { "com.elvevik" })
@ControllerAdvice
public class ExampleHost {

	public static void main(String[] args) {
		SpringApplication.run(ExampleHost.class, args);
	}

	@ExceptionHandler(Redirect.class)
	public ResponseEntity<Void> redirect(Redirect redirect) {
		return ResponseEntity.status(HttpStatus.FOUND).header(HttpHeaders.LOCATION, redirect.getUri()).build();
	}

	@ExceptionHandler(FileNotFoundException.class)
	public ResponseEntity<Void> notFound() {
		return ResponseEntity.notFound().build();
	}
}
