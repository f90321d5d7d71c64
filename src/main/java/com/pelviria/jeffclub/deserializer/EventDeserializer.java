package com.pelviria.jeffclub.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelviria.jeffclub.models.Deal;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.models.PageDetail;
import com.pelviria.jeffclub.models.Survey;

import java.lang.reflect.Type;

/**
 * Builds an Event from the server's JSON. The keys are the serialized names of Event, so the
 * result matches what plain Gson reads from SharedUtils' cache. Nested objects go through the
 * context, which keeps the "yyyy-MM-dd" date format of ServiceBuilder's Gson.
 */
public class EventDeserializer implements JsonDeserializer<Event> {

    @Override
    public Event deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();

        Event event = new Event();
        event.setId(object.get("id").getAsInt());
        event.setMainImage(context.deserialize(object.get("main_image"), String.class));
        event.setBackgroundImage(context.deserialize(object.get("background_image"), String.class));
        event.setBackgroundColor(context.deserialize(object.get("background_color"), String.class));
        event.setPageDetail(context.deserialize(object.get("page_detail"), PageDetail.class));
        event.setDeal(context.deserialize(object.get("deal"), Deal.class));
        event.setSurvey(context.deserialize(object.get("survey"), Survey.class));
        return event;
    }
}
