/*
 * Runs, in declaration order, the HTTP request of each nested httpChain element as an Ant task.
 * Ant calls createHttpChain once per nested element to build the list, and execute then walks it.
 */
package cn.com.do1.dqdp.anthelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/***
 * @Description: httpRequst发送http请求,
 */
public class AntHttpDeploy extends Task {

    /***
     ****************************
     * httpChain标签数组
     ****************************
     */
    private List<HttpChain> httpChain = new ArrayList<HttpChain>();

    @Override
    public void execute() throws BuildException {

        // An empty chain fails the build instead of passing silently. The list is set at
        // declaration and has no setter, so the isEmpty test is what decides.
        if (httpChain != null && !httpChain.isEmpty()) {
            for (HttpChain msg : httpChain){
                try {
                    // The first request that throws IOException ends the loop, so later chains are
                    // not sent; the error is wrapped in a BuildException.
                    msg.doHttpRequest();
                } catch (IOException e) {
                    throw new BuildException(e);
                }
            }
        } else {
            throw new BuildException("任务链为空！请配置好相应的httpChain");
        }
    }

    /***
     ****************************
     * httpChain标签
     ****************************
     */
    public HttpChain createHttpChain() {

        HttpChain msg = new HttpChain();
        this.httpChain.add(msg);
        return msg;
    }

}
