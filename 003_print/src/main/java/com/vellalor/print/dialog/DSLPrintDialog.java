/*
 * Modal dialog that lists the names of all installed print services in a combo box, preselecting
 * the default service when one exists. Because it is modal and setVisible(true) runs in the
 * constructor, the constructor blocks until the dialog is disposed or hidden. isConfirmed and
 * getPrintNameStr are read after that.
 */
package com.vellalor.print.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 打印机选择对话框：模态显示本机打印机，确定后 isConfirmed() 为 true，getPrintNameStr() 为所选打印机。
 */
public class DSLPrintDialog extends JDialog {

    /**
     * Stays false unless OK is pressed with a printer selected; Cancel or closing the window
     * leaves it false.
     */
    private boolean confirmed;

    private String printNameStr;

    public DSLPrintDialog(Frame owner, String title) {
        super(owner, title, true);
        JComboBox<String> printers = new JComboBox<>();
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            printers.addItem(service.getName());
        }
        PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
        if (defaultService != null) {
            // A non-editable combo box ignores setSelectedItem for a name that is not in its list.
            printers.setSelectedItem(defaultService.getName());
        }
        JButton ok = new JButton("确定");
        ok.addActionListener(e -> {
            printNameStr = (String) printers.getSelectedItem();
            // With no printers installed the selection is null, so confirmed stays false.
            confirmed = printNameStr != null;
            dispose();
        });
        JButton cancel = new JButton("取消");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        add(new JLabel("打印机："), BorderLayout.WEST);
        add(printers, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getPrintNameStr() {
        return printNameStr;
    }
}
