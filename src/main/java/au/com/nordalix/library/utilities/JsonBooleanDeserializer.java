/*
 * Gson adapter that turns a JSON primitive into a Boolean and accepts booleans, numbers and
 * strings.
 */
package au.com.nordalix.library.utilities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads true/false, 1/0 and their quoted forms as a Boolean.
 */
public class JsonBooleanDeserializer implements JsonDeserializer<Boolean> {

	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// A JSON object or array is not a primitive, so this call throws for it.
		JsonPrimitive value = json.getAsJsonPrimitive();
		if (value.isBoolean())
			return value.getAsBoolean();
		if (value.isNumber())
			return value.getAsInt() != 0;
		String text = value.getAsString();
		// Other strings, such as "yes", give false.
		return text.equalsIgnoreCase("true") || text.equals("1");
	}
}
