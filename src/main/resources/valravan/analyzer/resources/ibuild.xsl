<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the program's description into the script of its console, and the first run into
     the calls that start the services of this JVM, where server and console run together. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/load">
		<java>
			<xsl:copy-of select="console/node()"/>
		</java>
	</xsl:template>
	<xsl:template match="/first">
		<java>
			<xsl:for-each select="start">
				<object class="javax.management.JMX" method="newMBeanProxy">
					<object class="java.lang.management.ManagementFactory" method="getPlatformMBeanServer"/>
					<object class="javax.management.ObjectName"><string><xsl:value-of select="@name"/></string></object>
					<class>valravan.hyperpool.ServiceMBean</class>
					<void method="start"/>
				</object>
			</xsl:for-each>
		</java>
	</xsl:template>
</xsl:stylesheet>
