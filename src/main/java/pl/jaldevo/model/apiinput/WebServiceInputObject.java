/*
 * Base for request objects carrying a web method name and an abstract checksum.
 */
package pl.jaldevo.model.apiinput;

public abstract class WebServiceInputObject {

    protected String webMethodName;

    public String getWebMethodName() {
        return webMethodName;
    }

    protected abstract String getChecksum();

}
