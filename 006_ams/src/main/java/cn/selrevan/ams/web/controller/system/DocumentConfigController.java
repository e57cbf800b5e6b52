/*
 * Registers a REST controller at /document, tagged document for Swagger, that declares no
 * endpoints.
 */
package cn.selrevan.ams.web.controller.system;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/document")    
@Api(value = "document", tags = {"document"})
public class DocumentConfigController {
	
}
