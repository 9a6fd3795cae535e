/*
 * Sample web service published under a set service name and HTTP service URI; it greets a name and
 * adds two ints.
 */
package hello;

import javax.jws.WebService;

import weblogic.jws.WLHttpTransport;

@WebService(serviceName = "Greeter", targetNamespace = "http://example.org/hello")
@WLHttpTransport(serviceUri = "greeting")
public class HelloService {

    public String sayHello(String name) {
        return "Hello, " + name;
    }

    public int add(int a, int b) {
        return a + b;
    }
}
