/*
 * Binds GenericDao to UserE entities with Long keys and adds no members.
 */
package com.quabetro.izdorov.test.dao;

import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

public class UserEDaoTest extends GenericDao<UserE, Long>{

}
