/*
 * Spring Boot tests, one behaviour each, run against the example Customer and its repository:
 * storage and deletion, create and done dates, Envers revisions, session defaults, equality, JSON
 * date format and the column converter. The repository, JdbcTemplate and EntityManagerFactory come
 * from the context, while the converter is built directly and called without JPA. Session state
 * lives per thread, so an after-each hook clears it.
 */
package com.ai.abc.jpa.example;

import static org.junit.jupiter.api.Assertions.*;

import com.ai.abc.core.session.Session;
import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.ai.abc.jpa.example.Example.Customer;
import com.ai.abc.jpa.example.Example.CustomerRepository;
import com.ai.abc.jpa.model.EntityToJsonConverter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 功能说明:每项功能一个测试，经由示例的实体与仓库
 */
@SpringBootTest
class ExampleTest {

	@Autowired
	CustomerRepository repository;

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	EntityManagerFactory entityManagerFactory;

	EntityToJsonConverter converter = new EntityToJsonConverter();

	@AfterEach
	void clearSession() {
		// Tests may share a thread, and a session left behind would give later customers operator
		// and organization defaults.
		SessionManager.getInstance().setSession(null);
	}

	Customer customer(String name) {
		Customer customer = new Customer();
		customer.setName(name);
		return customer;
	}

	@Test
	void persistsFindsAndDeletes() {
		Customer customer = customer("ann");
		customer.setRegionId("r1");
		customer.setProfile(new HashMap<>(Map.of("a", 1)));
		// Custom properties are set only to show below that they are not stored, since the loaded
		// entity has none.
		customer.getCustomProperties().put("k", "v");
		Long id = repository.save(customer).getId();

		Customer found = repository.findById(id).get();
		assertEquals("ann", found.getName());
		assertEquals(Map.of("a", 1), found.getProfile());
		assertTrue(found.getCustomProperties().isEmpty());
		// Reading the row by SQL shows the columns AbstractEntity adds: a new row has DATA_STATUS
		// "1" and keeps the region set before saving.
		assertEquals(List.of(Map.of("DATA_STATUS", "1", "REGION_ID", "r1")),
				jdbc.queryForList("select DATA_STATUS, REGION_ID from EXAMPLE_CUSTOMER where ID = ?", id));
		repository.deleteById(id);
		assertFalse(repository.findById(id).isPresent());
	}

	@Test
	void createDateKeptAndDoneDateMovesOnUpdate() throws Exception {
		Customer saved = repository.save(customer("bob"));
		Date created = saved.getCreateDate();
		Date done = saved.getDoneDate();
		assertNotNull(created);
		assertNotNull(done);
		// The pause makes the done date of the update measurably later than the first save's.
		Thread.sleep(20);
		saved.setName("bobby");
		repository.save(saved);

		Customer found = repository.findById(saved.getId()).get();
		// The update leaves createDate exactly as it was while doneDate moves forward.
		assertEquals(created.getTime(), found.getCreateDate().getTime());
		assertTrue(found.getDoneDate().after(done));
	}

	@Test
	void eachCommittedChangeIsARevision() {
		Customer saved = repository.save(customer("cat"));
		saved.setName("kat");
		saved.setRegionId("r2");
		repository.save(saved);

		EntityManager entityManager = entityManagerFactory.createEntityManager();
		AuditReader reader = AuditReaderFactory.get(entityManager);
		List<Number> revisions = reader.getRevisions(Customer.class, saved.getId());
		// Two saves give two revisions, oldest first: the first holds the old name "cat", the
		// second the new region "r2".
		assertEquals(2, revisions.size());
		assertEquals("cat", reader.find(Customer.class, saved.getId(), revisions.get(0)).getName());
		assertEquals("r2", reader.find(Customer.class, saved.getId(), revisions.get(1)).getRegionId());
		entityManager.close();
	}

	@Test
	void sessionGivesDefaultsASetValueWinsAndNoSessionGivesNull() {
		SessionContext context = new SessionContext();
		context.setOperatorId("op");
		context.setOrganizationId("org");
		Session session = new Session();
		session.setSessionContext(context);
		SessionManager.getInstance().setSession(session);
		Customer customer = customer("dan");
		// With a session set, each of the four getters falls back to the session's operator or
		// organization id.
		assertEquals("op", customer.getCreateOpId());
		assertEquals("op", customer.getOpId());
		assertEquals("org", customer.getCreateOrgId());
		assertEquals("org", customer.getOrgId());

		customer.setCreateOpId("me");
		customer.setOpId("me");
		customer.setCreateOrgId("mine");
		customer.setOrgId("mine");
		// A value set on the entity wins over the session default.
		assertEquals("me", customer.getCreateOpId());
		assertEquals("me", customer.getOpId());
		assertEquals("mine", customer.getCreateOrgId());
		assertEquals("mine", customer.getOrgId());

		SessionManager.getInstance().setSession(null);
		customer = customer("eve");
		// With no session on the thread the defaults are null.
		assertNull(customer.getCreateOpId());
		assertNull(customer.getOpId());
		assertNull(customer.getCreateOrgId());
		assertNull(customer.getOrgId());
	}

	@Test
	void sameFieldsAreEqualAndADifferingFieldIsNot() {
		Customer one = customer("fay");
		Customer two = customer("fay");
		// Both get the same createDate, so equality turns only on the compared fields, and
		// changing opId alone then breaks it.
		one.setCreateDate(new Date(0));
		two.setCreateDate(new Date(0));
		assertEquals(one, two);
		assertEquals(one.hashCode(), two.hashCode());
		two.setOpId("other");
		assertNotEquals(one, two);
	}

	@Test
	void jsonDatesInGmt8AndReadBack() throws Exception {
		Customer customer = customer("gus");
		customer.setCreateDate(new Date(0));
		ObjectMapper mapper = new ObjectMapper();
		String json = mapper.writeValueAsString(customer);
		// Date(0) is midnight UTC at the epoch, which in GMT+8 prints as "1970-01-01 08:00:00".
		assertTrue(json.contains("\"createDate\":\"1970-01-01 08:00:00\""), json);

		Customer read = mapper.readValue(json, Customer.class);
		// Parsing that text back gives time 0 again, so both directions use the same zone.
		assertEquals(0, read.getCreateDate().getTime());
		assertEquals("gus", read.getName());
	}

	@Test
	void converterKeepsClassAndContent() {
		Customer customer = customer("hal");
		// The column is a JSON object naming the value's class under "className", with the value's
		// own JSON as a string under "content".
		String column = converter.convertToDatabaseColumn(customer);
		JSONObject json = new JSONObject(column);
		assertEquals(Customer.class.getName(), json.getString("className"));
		assertEquals("hal", new JSONObject(json.getString("content")).getString("name"));

		Object read = converter.convertToEntityAttribute(column);
		assertEquals(Customer.class, read.getClass());
		// Reading the column back builds the named class again, equal to the original.
		assertEquals(customer, read);
		assertEquals("hal", ((Customer) read).getName());
	}

	@Test
	void converterGivesNullForNothingOrWhatItCannotReadAndRefusesWhatItCannotWrite() {
		assertNull(converter.convertToDatabaseColumn(null));
		assertNull(converter.convertToEntityAttribute(null));
		// A blank column is read as null, like a null one.
		assertNull(converter.convertToEntityAttribute(" "));
		assertNull(converter.convertToEntityAttribute("{\"className\":\"no.such.Type\",\"content\":\"{}\"}"));
		// The class exists, but the content "abc" can't be read as an Integer, so the result is
		// null rather than an error.
		assertNull(converter.convertToEntityAttribute("{\"className\":\"java.lang.Integer\",\"content\":\"\\\"abc\\\"\"}"));
		// Unlike reading, writing a plain Object that can't be serialized throws.
		assertThrows(IllegalArgumentException.class, () -> converter.convertToDatabaseColumn(new Object()));
	}
}
