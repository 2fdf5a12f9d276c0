/*
 * Spring calls this controller advice when a controller throws. Each of the four listed exception
 * types gets its own handler, which logs the message at info level and answers with HTTP 400 and
 * an ErrorResponse of code "400" and the exception message. For every other exception Spring falls
 * back to the catch-all handler, because it picks the most specific matching handler first. The
 * catch-all logs the full stack trace at error level and also answers 400 with the same body
 * shape.
 */
package com.calsatro.d20.common.rest.server;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.rest.exceptions.CreatureImageExcaption;
import com.calsatro.d20.common.rest.exceptions.CreatureNotFoundException;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.exceptions.UnsupportedFunctionalityException;
import com.calsatro.d20.common.rest.model.ErrorResponse;

import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Global exception handler, returns to the user json object
 * identical to ErrorResponse
 * 
 */
@ControllerAdvice
public class GlobalControllerExceptionHandler {
	private static final Logger logger = LoggingManager
			.getLogger(GlobalControllerExceptionHandler.class);

	/**
	 * The parameter is typed Exception, but this handler is only invoked for
	 * IncorrectJSONException.
	 */
	@ExceptionHandler(IncorrectJSONException.class)
	@ResponseStatus( HttpStatus.BAD_REQUEST )
	public @ResponseBody ErrorResponse handlJSONException(Exception ex) {
		// A null message is concatenated as the text "null", and it is also passed unchanged into
		// the response body.
		logger.info("Exception handled! " + ex.getMessage());
		return new ErrorResponse("400",ex.getMessage());
		
	}
	
	@ExceptionHandler(CreatureNotFoundException.class)
	@ResponseStatus( HttpStatus.BAD_REQUEST )
	public @ResponseBody ErrorResponse handlCreatureException(Exception ex) {
		logger.info("Exception handled! " + ex.getMessage());
		return new ErrorResponse("400",ex.getMessage());
		
	}
	
	@ExceptionHandler(UnsupportedFunctionalityException.class)
	@ResponseStatus( HttpStatus.BAD_REQUEST )
	public @ResponseBody ErrorResponse handleUnsupportedException(Exception ex) {
		logger.info("Exception handled! " + ex.getMessage());
		return new ErrorResponse("400",ex.getMessage());
		
	}
	
	@ExceptionHandler(CreatureImageExcaption.class)
	@ResponseStatus( HttpStatus.BAD_REQUEST )
	public @ResponseBody ErrorResponse handleImageException(Exception ex) {
		logger.info("Exception handled! " + ex.getMessage());
		return new ErrorResponse("400",ex.getMessage());
		
	}

	//any kind of exception that's not specified exactly above
	@ExceptionHandler(Exception.class)
	@ResponseStatus(HttpStatus.OK)
	public @ResponseBody ResponseEntity handleException(Exception ex) {
		logger.error("Unrecognized exception!", ex);
		// The status comes from the returned entity, and the body matches the one the specific
		// handlers send, so clients see one error shape for every failure.
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ErrorResponse("400", ex.getMessage()));

	}
}
