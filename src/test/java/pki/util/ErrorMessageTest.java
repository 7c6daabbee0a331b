/*
 * Checks the ErrorMessage table shared through getInstance. Every public constant of
 * PKIErrorConstants must have a message, and a message set by one caller is seen by all.
 */
package pki.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Test;

public class ErrorMessageTest {

	@Test
	public void looksUpTheMessageOfEveryResultCode() throws Exception {
		ErrorMessage messages = ErrorMessage.getInstance();
		assertSame(messages, ErrorMessage.getInstance());
		assertEquals("Invalid algorithm", messages.getErrorMessage(
				PKIErrorConstants.PARAMETER_ERR_INVALID_ALGORITHM));
		// Reflection reads each public field as a String code, so a constant added without a
		// message fails under that constant's name.
		for (Field constant : PKIErrorConstants.class.getFields())
			assertNotNull(constant.getName(), messages.getErrorMessage((String) constant.get(null)));
	}

	@Test
	public void setsAMessageForEveryCaller() throws Exception {
		ErrorMessage.getInstance().setErrorProperty("1200", "Custom");
		assertEquals("Custom", ErrorMessage.getInstance().getErrorMessage("1200"));
		// getProperties exposes the table in use: a property set on it is read back at once.
		ErrorMessage.getInstance().getProperties().setProperty("1201", "Live");
		assertEquals("Live", ErrorMessage.getInstance().getErrorMessage("1201"));
	}
}
