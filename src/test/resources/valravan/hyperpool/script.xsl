<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a test script into java.beans XML, and java.beans XML into the list of its classes. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/script">
		<java>
			<xsl:for-each select="service">
				<object class="valravan.hyperpool.Service">
					<void method="setName"><string><xsl:value-of select="@name"/></string></void>
				</object>
			</xsl:for-each>
			<xsl:for-each select="panel">
				<object class="valravan.hyperpool.TestSupport$Panel"><string><xsl:value-of select="@name"/></string></object>
			</xsl:for-each>
		</java>
	</xsl:template>
	<xsl:template match="/java">
		<classes><xsl:for-each select="object"><class><xsl:value-of select="@class"/></class></xsl:for-each></classes>
	</xsl:template>
</xsl:stylesheet>
