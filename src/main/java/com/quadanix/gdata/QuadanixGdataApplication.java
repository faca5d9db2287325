/*
 * Boots the Spring application, so component scanning picks up the controller and service beans in
 * this package.
 */
package com.quadanix.gdata;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class QuadanixGdataApplication {

    public static void main(String[] args) {
        SpringApplication.run(QuadanixGdataApplication.class, args);
    }

}
