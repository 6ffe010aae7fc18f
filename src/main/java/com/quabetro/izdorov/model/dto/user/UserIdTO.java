package com.quabetro.izdorov.model.dto.user;

/**
 * Id of a user.
 */
public class UserIdTO {
}
