/*
 * JPA attribute converter that stores any object in one string column as a JSON envelope with two
 * keys: className, the runtime class name, and content, the Jackson serialization of the object.
 * Reading looks up that class by name and has Jackson rebuild the content into it. A write failure
 * throws IllegalArgumentException, while a read failure is logged and yields null.
 */
package com.ai.abc.jpa.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.persistence.AttributeConverter;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能说明：jpa模型类json转换工具类
 */
public class EntityToJsonConverter implements AttributeConverter<Object, String> {

    private static final Logger log = LoggerFactory.getLogger(EntityToJsonConverter.class);

    /**
     * One default-configured mapper is used for both directions, so written content matches what
     * is read back.
     */
    ObjectMapper mapper = new ObjectMapper();


    @Override
    public String convertToDatabaseColumn(Object valueObj) {
        // A null attribute is stored as a null column.
        String params = null;
        //由实体对象到数据库字段
        if (null != valueObj) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The runtime class is recorded because the attribute is typed Object, and reading
                // needs a concrete target class.
                jsonObject.put("className", valueObj.getClass().getName());
                jsonObject.put("content", mapper.writeValueAsString(valueObj));
                params = jsonObject.toString();
            } catch (JsonProcessingException e) {
                log.error("模型对象转换为String出错!", e);
                throw new IllegalArgumentException("模型对象转换为String出错!", e);
            }
        }

        return params;
    }

    @Override
    public Object convertToEntityAttribute(String parametersJson) {
        Object valueObj = null;
        // A null, empty or whitespace-only column yields a null attribute.
        if (null != parametersJson && !parametersJson.trim().isEmpty()) {
            try {
                // Text that is not a JSON object, or that has no className or content string,
                // makes org.json throw its unchecked JSONException, which neither catch below
                // handles.
                JSONObject jsonObject = new JSONObject(parametersJson);
                //获取类全名称
                String className = jsonObject.getString("className");
                // If the stored class name no longer resolves, this throws ClassNotFoundException,
                // which is logged below and leaves the result null.
                Class cls = Class.forName(className);
                //由数据库字段到实体对象
                valueObj = mapper.readValue(jsonObject.getString("content"), cls);
            } catch (IOException e) {
                log.error("json转模型对象出错!", e);
            } catch (ClassNotFoundException e) {
                log.error("json转模型对象出错!", e);
            }
        }

        return valueObj;
    }
}
