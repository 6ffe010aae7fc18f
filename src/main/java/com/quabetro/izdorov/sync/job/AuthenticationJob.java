/*
 * Holds login credentials and, once a token response arrives, writes them into a user record saved
 * through UserEDao.merge; execute and notifyUI do no work.
 */
package com.quabetro.izdorov.sync.job;

import com.quabetro.izdorov.model.dto.token.TokenAuthenticationTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;

public class AuthenticationJob extends Job {

    public String username;
    public String password;

    public AuthenticationJob(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public int execute() {
        return RESULT_OK;
    }

    /**
     * Any exception from building or merging the user propagates to the caller.
     */
    public UserE updateDB(TokenAuthenticationTO tokenTO) throws Exception {
        UserE user = new UserE(tokenTO);
        user.setUsername(username);
        user.setPassword(password);
        return UserEDao.merge(user);
    }

    public void notifyUI() {

    }
}
