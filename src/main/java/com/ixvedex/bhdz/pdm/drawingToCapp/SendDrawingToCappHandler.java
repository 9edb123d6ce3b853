/*
 * Checks the current selection before starting a send. Each selected revision is mapped to its
 * item, and each item must have one of four object types; otherwise a prompt is shown and nothing
 * is sent. When all selections pass, or nothing is selected, a SendDrawingToCappAction runs on a
 * new thread, so execute returns without waiting for the send.
 */
package com.ixvedex.bhdz.pdm.drawingToCapp;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.MessageBox;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SendDrawingToCappHandler extends AbstractHandler {


    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        AbstractAIFApplication app = AIFUtility.getCurrentApplication();
        InterfaceAIFComponent[] components = app.getTargetComponents();
        try {
            // A null or empty selection skips these checks and still starts the action.
            if (components != null && components.length > 0) {
                for (InterfaceAIFComponent component : components) {
                    String componentType = "";
                    TCComponentItem item;
                    if (component instanceof TCComponentItemRevision) {
                        TCComponentItemRevision rev = (TCComponentItemRevision) component;
                        item = rev.getItem();
                        componentType = "rev";
                    } else if (component instanceof TCComponentItem) {
                        item = (TCComponentItem) component;
                        componentType = "item";
                    } else {
                        MessageBox.post("请选择图纸对象", "提示", 2);
                        return null;
                    }

                    // The type check always uses the item's object_type, also when a revision was
                    // selected.
                    String typeString = item.getStringProperty("object_type");
                    System.out.println("当前选中对象的item类型==" + typeString);
                    if (!(typeString.equals("H8_drawing") || typeString.equals("H8_frockItem")
                            || typeString.equals("H8_standardParts") || typeString.equals("H8_Component"))) {
                        MessageBox.post("请选择图纸对象", "提示", 2);
                        return null;
                    }
                }
            }


            System.out.println("进度条弹窗即将打开");

            System.out.println("》》》即将开始下发");
            // The action reads the target components again itself; frame and text are passed as
            // null.
            SendDrawingToCappAction ac = new SendDrawingToCappAction(app, null, null);
            Thread thread = new Thread(ac);
            // execute returns right after the thread starts, so the log line below is printed
            // before the send finishes.
            thread.start();

            System.out.println("》》》下发完成，开始关闭进度条弹窗");
        } catch (TCException e) {
            e.printStackTrace();
        }


        return null;
    }
}
