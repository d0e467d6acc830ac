<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the program's description into the script of its console; the first run starts the
     services of this JVM, where server and console run together, as build.xsl does. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="build.xsl"/>
	<xsl:template match="/load">
		<java>
			<xsl:copy-of select="console/node()"/>
		</java>
	</xsl:template>
</xsl:stylesheet>
