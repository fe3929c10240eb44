/*
 * Mapped superclass that gives every JPA entity a shared set of audit and scoping columns:
 * validity window, data status, creator and last operator/organization, completion code and time,
 * management area, region and tenant. Spring Data's auditing listener fills createDate when the
 * entity is first saved and doneDate on each save, and Envers records revisions. The four operator
 * and organization getters fall back to the current session's context while their field is null.
 * equals and hashCode compare every column declared here plus the superclass state, but not
 * customProperties.
 */
package com.ai.abc.jpa.model;

import com.ai.abc.core.model.AbstractModel;
import com.ai.abc.core.session.Session;
import com.ai.abc.core.session.SessionManager;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.envers.Audited;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * 功能说明:封装持久bean基类
 */
@Audited
@MappedSuperclass
@Getter
@Setter
@EntityListeners(AuditingEntityListener.class)
public abstract class AbstractEntity<T> extends AbstractModel<T> {

	private static final long serialVersionUID = 1L;
	
	@Transient
	private transient Map<String,Object> customProperties = new HashMap<>();
	
	/**
	 * 生效时间
	 */
	@Column(name="VALID_DATE")
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date validDate;
	
	/**
	 * 失效时间
	 */
	@Column(name="EXPIRE_DATE")
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date expireDate;

	/**
	 * New instances start with status "1" unless a caller sets another value.
	 */
	@Column(name="DATA_STATUS")
	private String dataStatus = "1";

	/**
	 * 创建时间
	 */
	@Column(name="CREATE_DATE",updatable=false)
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@CreatedDate
	private Date createDate;

	/**
	 * 创建者（操作员）ID
	 */
	@Column(name="CREATE_OP_ID",updatable=false)
	private String createOpId;
	
	/**
	 * 创建组织 ID
	 */
	@Column(name="CREATE_ORG_ID",updatable=false)
	private String createOrgId;

	/**
	 * 完工代码
	 */
	@Column(name="DONE_CODE")
	private Long doneCode;

	/**
	 * 完工时间
	 */
	@Column(name="DONE_DATE")
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@LastModifiedDate
	private Date doneDate;

	/**
	 * Unlike createOpId, this column stays updatable, so each save can overwrite it; getOpId
	 * supplies the session operator while it is null.
	 */
	@Column(name="OP_ID")
	private String opId;

	@Column(name="ORG_ID")
	private String orgId;

	@Column(name="MGMT_DISTRICT")
	private String mgmtDistrict;
	
	@Column(name="MGMT_COUNTY")
	private String mgmtCounty;
	
	/**
	 * 区域标识
	 */
	@Column(name="REGION_ID")
	private String regionId;
	
	/**
	 * 租户标识
	 */
	@Column(name="TENANT_CODE")
	private String tenantCode;
	
	public Map<String, Object> getCustomProperties() {
		return customProperties;
	}

	public void setCustomProperties(Map<String, Object> customProperties) {
		this.customProperties = customProperties;
	}

	/**
	 * When the field is null and a session exists, the session operator id is returned but not
	 * stored in the field, so later calls can return a different id if the session changes. With
	 * no session the result is null.
	 */
	public String getCreateOpId() {
		if(createOpId==null){
			Session session = SessionManager.getInstance().getSession();
			if(session!=null){
				return  session.getSessionContext().getOperatorId();
			}
		}
		return createOpId;
	}

	public void setCreateOpId(String createOpId) {
		this.createOpId = createOpId;
	}

	/**
	 * Same fallback as getCreateOpId, but it takes the organization id from the session context.
	 */
	public String getCreateOrgId() {
		if(createOrgId==null){
			Session session = SessionManager.getInstance().getSession();
			if(session!=null){
				return  session.getSessionContext().getOrganizationId();
			}
		}
		return createOrgId;
	}

	public void setCreateOrgId(String createOrgId) {
		this.createOrgId = createOrgId;
	}

	/**
	 * Same session fallback as getCreateOpId, applied to the last operator field.
	 */
	public String getOpId() {
		if(opId==null){
			Session session = SessionManager.getInstance().getSession();
			if(session!=null){
				return  session.getSessionContext().getOperatorId();
			}
		}
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	/**
	 * Same session fallback, applied to the last organization field.
	 */
	public String getOrgId() {
		if(orgId==null){
			Session session = SessionManager.getInstance().getSession();
			if(session!=null){
				return  session.getSessionContext().getOrganizationId();
			}
		}
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * Compares fields directly, not through the getters, so the session fallback has no effect
	 * here. Two entities whose opId fields are both null count as equal even if their getters
	 * would return session values. The check requires the exact same runtime class, so a subclass
	 * instance never equals a parent instance.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		AbstractEntity<?> that = (AbstractEntity<?>) o;

		if (!Objects.equals(validDate, that.validDate)) return false;
		if (!Objects.equals(expireDate, that.expireDate)) return false;
		if (!Objects.equals(dataStatus, that.dataStatus)) return false;
		if (!Objects.equals(createDate, that.createDate)) return false;
		if (!Objects.equals(createOpId, that.createOpId)) return false;
		if (!Objects.equals(createOrgId, that.createOrgId)) return false;
		if (!Objects.equals(doneCode, that.doneCode)) return false;
		if (!Objects.equals(doneDate, that.doneDate)) return false;
		if (!Objects.equals(opId, that.opId)) return false;
		if (!Objects.equals(orgId, that.orgId)) return false;
		if (!Objects.equals(mgmtDistrict, that.mgmtDistrict)) return false;
		if (!Objects.equals(mgmtCounty, that.mgmtCounty)) return false;
		if (!Objects.equals(regionId, that.regionId)) return false;
		return Objects.equals(tenantCode, that.tenantCode);
	}

	@Override
	public int hashCode() {
		// Folds the same fields in the same order as equals, multiplying by 31 at each step and
		// counting null as 0, so equal objects get equal hashes. For example, if super.hashCode()
		// is 0 and every field is null, the result is 0. Int overflow simply wraps around.
		int result = super.hashCode();
		result = 31 * result + (validDate != null ? validDate.hashCode() : 0);
		result = 31 * result + (expireDate != null ? expireDate.hashCode() : 0);
		result = 31 * result + (dataStatus != null ? dataStatus.hashCode() : 0);
		result = 31 * result + (createDate != null ? createDate.hashCode() : 0);
		result = 31 * result + (createOpId != null ? createOpId.hashCode() : 0);
		result = 31 * result + (createOrgId != null ? createOrgId.hashCode() : 0);
		result = 31 * result + (doneCode != null ? doneCode.hashCode() : 0);
		result = 31 * result + (doneDate != null ? doneDate.hashCode() : 0);
		result = 31 * result + (opId != null ? opId.hashCode() : 0);
		result = 31 * result + (orgId != null ? orgId.hashCode() : 0);
		result = 31 * result + (mgmtDistrict != null ? mgmtDistrict.hashCode() : 0);
		result = 31 * result + (mgmtCounty != null ? mgmtCounty.hashCode() : 0);
		result = 31 * result + (regionId != null ? regionId.hashCode() : 0);
		result = 31 * result + (tenantCode != null ? tenantCode.hashCode() : 0);
		return result;
	}
}
