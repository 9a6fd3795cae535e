/*
 * Sample web service class with a confidential-transport constraint; balance always returns 0 and
 * owners an empty list.
 */
package hello;

import java.util.List;

import javax.jws.WebService;

import weblogic.jws.security.UserDataConstraint;

@WebService
@UserDataConstraint(transport = UserDataConstraint.Transport.CONFIDENTIAL)
public class Accounts {

    public double balance(String account) {
        return 0;
    }

    public List<String> owners(String account) {
        return List.of();
    }
}
