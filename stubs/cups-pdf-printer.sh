#!/bin/bash
# Stand-in for the printer: starts cupsd and adds the CUPS queue "PDF" on cups-pdf, idempotently; printed jobs land as PDFs in /var/spool/cups-pdf/out.
set -e
sed -i 's#^Out .*#Out /var/spool/cups-pdf/out#' /etc/cups/cups-pdf.conf
pgrep -x cupsd >/dev/null || /usr/sbin/cupsd
for i in $(seq 50); do lpstat -r >/dev/null 2>&1 && break; sleep 0.2; done
lpstat -p PDF >/dev/null 2>&1 || lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
