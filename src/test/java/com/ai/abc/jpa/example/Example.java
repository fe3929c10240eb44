/*
 * Runnable demo that starts Spring Boot, sets a session on this thread, saves one Customer per
 * command-line argument and renames the first. It then prints each customer as JSON, with its
 * profile, its audit revisions and whether two loads are equal. Customer is an audited JPA entity
 * on AbstractEntity whose profile object goes through EntityToJsonConverter, and
 * CustomerRepository is found as a nested repository. The session has to be set before any
 * customer is built or saved.
 */
package com.ai.abc.jpa.example;

import com.ai.abc.core.session.Session;
import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.ai.abc.jpa.model.AbstractEntity;
import com.ai.abc.jpa.model.EntityToJsonConverter;
import com.ai.abc.jpa.repository.CustomRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.Audited;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * 功能说明:示例，调用方的实体、仓库与会话如何与本库结合
 */
@SpringBootApplication
@EnableJpaAuditing
@EnableJpaRepositories(considerNestedRepositories = true)
public class Example {

	@Entity
	@Audited
	@Table(name = "EXAMPLE_CUSTOMER")
	@Getter
	@Setter
	public static class Customer extends AbstractEntity<Customer> {

		private static final long serialVersionUID = 1L;

		@Id
		@GeneratedValue
		private Long id;

		private String name;

		/**
		 * The profile may hold any object; the converter stores it in one text column, and the
		 * tests show a Map coming back equal to the one saved.
		 */
		@Convert(converter = EntityToJsonConverter.class)
		private Object profile;
	}

	public interface CustomerRepository extends CustomRepository<Customer, Long> {
	}

	public static void main(String[] args) throws Exception {
		ConfigurableApplicationContext context = SpringApplication.run(Example.class, args);
		SessionContext sessionContext = new SessionContext();
		sessionContext.setOperatorId("op-1");
		sessionContext.setOrganizationId("org-1");
		Session session = new Session();
		session.setSessionContext(sessionContext);
		// This must come before customers are created, because the tests show their operator and
		// organization getters fall back to the session of the current thread.
		SessionManager.getInstance().setSession(session);

		CustomerRepository repository = context.getBean(CustomerRepository.class);
		List<Long> ids = new ArrayList<>();
		for (String name : args) {
			Customer customer = new Customer();
			customer.setName(name);
			Map<String, Object> profile = new HashMap<>();
			profile.put("name", name);
			profile.put("length", name.length());
			customer.setProfile(profile);
			// Save returns the stored entity with its generated id, which is kept so every
			// customer can be loaded again below.
			ids.add(repository.save(customer).getId());
		}
		// With no arguments nothing is saved, so the rename is skipped and nothing is printed.
		if (!ids.isEmpty()) {
			Customer first = repository.findById(ids.get(0)).get();
			first.setName(first.getName() + "-renamed");
			repository.save(first);
		}

		ObjectMapper mapper = new ObjectMapper();
		// Envers reads revisions through its own EntityManager, which is closed once all ids are
		// printed.
		EntityManager entityManager = context.getBean(EntityManagerFactory.class).createEntityManager();
		for (Long id : ids) {
			Customer customer = repository.findById(id).get();
			System.out.println(mapper.writeValueAsString(customer));
			System.out.println("profile: " + customer.getProfile() + " (" + customer.getProfile().getClass().getName() + ")");
			// The tests show each save as its own revision, so for arguments "a b" the first id
			// lists two revisions and the second lists one.
			System.out.println("revisions: " + AuditReaderFactory.get(entityManager).getRevisions(Customer.class, id));
			System.out.println("two loads equal: " + customer.equals(repository.findById(id).get()));
		}
		entityManager.close();
		context.close();
	}
}
