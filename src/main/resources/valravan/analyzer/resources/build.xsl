<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the program's description into the script of its server objects, and the first run
     into the calls that start them. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/load">
		<java>
			<xsl:copy-of select="server/node()"/>
		</java>
	</xsl:template>
	<!-- Each service is started, and stopped when the JVM ends, so that what it keeps across a
	     restart is written. -->
	<xsl:template match="/first">
		<java>
			<xsl:for-each select="start">
				<object class="java.lang.Thread" id="{@name}">
					<object class="java.beans.EventHandler" method="create">
						<class>java.lang.Runnable</class>
						<object class="javax.management.JMX" method="newMBeanProxy">
							<object class="java.lang.management.ManagementFactory" method="getPlatformMBeanServer"/>
							<object class="javax.management.ObjectName"><string><xsl:value-of select="@name"/></string></object>
							<class>valravan.hyperpool.ServiceMBean</class>
							<void method="start"/>
						</object>
						<string>stop</string>
					</object>
					<void class="java.lang.Runtime" method="getRuntime">
						<void method="addShutdownHook"><object idref="{@name}"/></void>
					</void>
				</object>
			</xsl:for-each>
		</java>
	</xsl:template>
</xsl:stylesheet>
