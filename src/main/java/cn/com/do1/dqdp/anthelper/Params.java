package cn.com.do1.dqdp.anthelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Task;

/***
 * @Description: 封装httpChain内部params的Html参数
 */
public class Params extends Task {
    // 一个params里面可以有多个param,所以传集合类型
    private List<Paramter> paramter = new ArrayList<Paramter>();

    /***
     * @Description 获取 paramter
     ****************************
     * @return paramter
     ****************************
     * @throws
     ****************************
     */
    public List<Paramter> getParamter() {

        return paramter;
    }

    /***
     * @Description 设置 paramter
     ****************************
     * @param paramter
     * @throws
     ****************************
     */
    public void setParamter(List<Paramter> paramter) {

        this.paramter = paramter;
    }

    /***
     * @Description 创建 Paramter
     ****************************
     * @return Paramter
     ****************************
     * @throws
     ****************************
     */
    public Paramter createParamter() {

        // Ant calls this once for each nested Paramter element. The list keeps declaration order,
        // and that is the order doHttpRequest fills its map in.
        Paramter msg = new Paramter();
        this.paramter.add(msg);
        return msg;
    }

}
